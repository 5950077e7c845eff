/*
 * Shows the sync history list by placing a SyncHistoryListFragment into the container of the
 * shared sync-progress layout. BaseActivity's launch checks run before setupContent is reached.
 */
package com.cybozu.kunailite.synchronization;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.SyncHistoryListFragment;

public class SyncHistoryActivity extends SyncProgressBarActivity {
    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);

        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself, so adding it here too would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction t = fm.beginTransaction();

            Fragment fragment = new SyncHistoryListFragment();
            t.add(R.id.container, fragment);
            t.commit();
        }
    }

    @Override
    public void hideProgressBar() {
        // do nothing
    }
}
