/*
 * Adds a MessageSyncSettingFragment to the sync-progress container on first creation, handing it
 * the launching intent's extras as its arguments; hideProgressBar does nothing.
 */
package com.cybozu.kunailite.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.MessageSyncSettingFragment;

public class MessageSettingActivity extends SyncProgressBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);
        if (savedInstanceState == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // getExtras returns null when the intent has no extras, and the fragment then gets
            // null arguments.
            Bundle args = getIntent().getExtras();
            final Fragment messageSyncFragment = new MessageSyncSettingFragment();
            messageSyncFragment.setArguments(args);
            ft.add(R.id.container, messageSyncFragment);
            ft.commit();
        }
    }

    @Override
    public void hideProgressBar() {
    }
}
