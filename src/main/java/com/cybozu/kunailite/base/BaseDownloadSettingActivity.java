/*
 * Hosts DownloadSettingFragment in the container of the sync-progress layout, adding it only on
 * first creation so that a recreated activity keeps the fragment the fragment manager restores;
 * hideProgressBar is overridden to do nothing.
 */
package com.cybozu.kunailite.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.SyncProgressBarActivity;
import com.cybozu.kunailite.ui.schedule.DownloadSettingFragment;

public class BaseDownloadSettingActivity extends SyncProgressBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container, new DownloadSettingFragment());
            ft.commit();
        }
    }

    @Override
    public void hideProgressBar() {
    }
}
