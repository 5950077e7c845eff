/*
 * Hosts a FileChooserFragment in the sync progress layout and passes it the starting intent's
 * extras as arguments.
 */
package com.cybozu.kunailite.common.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.FileChooserFragment;

public class FileExplorerActivity extends SyncProgressBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);
        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the existing one, so no second copy is added.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle args = getIntent().getExtras();
            Fragment fragment = new FileChooserFragment();
            fragment.setArguments(args);
            ft.add(R.id.container, fragment);
            ft.commit();
        }
    }

    /**
     * Empty, so hideProgressBar does nothing on this screen.
     */
    @Override
    public void hideProgressBar() {
    }
}
