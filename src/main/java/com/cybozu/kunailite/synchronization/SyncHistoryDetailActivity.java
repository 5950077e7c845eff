/*
 * Shows one sync history entry by handing every extra of the launching Intent to a
 * SyncHistoryDetailFragment as its arguments, so the fragment, not this activity, decides which
 * keys it reads.
 */
package com.cybozu.kunailite.synchronization;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.SyncHistoryDetailFragment;

public class SyncHistoryDetailActivity extends SyncProgressBarActivity {
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);

        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();

            Intent data = getIntent();
            // getExtras returns null when the Intent carries no extras, and then the fragment gets
            // null arguments.
            Bundle bundle = data.getExtras();
            Fragment fragment = new SyncHistoryDetailFragment();
            fragment.setArguments(bundle);
            t.add(R.id.container, fragment);
            t.commit();
        }
    }

    /**
     * Calls to hide the progress bar have no effect on this screen.
     */
    @Override
    public void hideProgressBar() {
        // do nothing
    }
}
