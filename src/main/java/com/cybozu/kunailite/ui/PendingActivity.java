/*
 * Pending-sync screen without the sliding menu. It hosts a PendingSyncFragment on first creation
 * and passes the intent extras, which may be null, as the fragment's arguments.
 */
package com.cybozu.kunailite.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.PendingSyncFragment;

public class PendingActivity extends SyncProgressBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle args = getIntent().getExtras();
            Fragment content = new PendingSyncFragment();
            content.setArguments(args);
            ft.add(R.id.container, content);
            ft.commit();
        }
    }

    /**
     * Left empty, so hideProgressBar calls do nothing on this screen.
     */
    @Override
    public void hideProgressBar() {
    }
}
