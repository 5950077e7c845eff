/*
 * Adds a LoggerSettingFragment to the sync-progress container on first creation only, leaving a
 * recreated activity with the fragment the fragment manager restores; hideProgressBar is a no-op.
 */
package com.cybozu.kunailite.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.LoggerSettingFragment;

/**
 * Activity to display logger setting screen.
 */
public final class BaseLoggerSettingActivity extends SyncProgressBarActivity {
    @Override
    protected void setupContent(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);
        if (savedInstanceState == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container, new LoggerSettingFragment());
            ft.commit();
        }
    }

    @Override
    public void hideProgressBar() {
    }
}
