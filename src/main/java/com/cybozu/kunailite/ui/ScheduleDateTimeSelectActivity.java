/*
 * Date-and-time selection screen. It hosts a TimeSettingFragment2 with the intent extras as
 * arguments, added on first creation only.
 */
package com.cybozu.kunailite.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.TimeSettingFragment2;

public class ScheduleDateTimeSelectActivity extends SyncProgressBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {

        setContentView(R.layout.activity_sync_progress);

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle args = getIntent().getExtras();
            Fragment content = new TimeSettingFragment2();
            content.setArguments(args);
            ft.add(R.id.container, content);
            // Commits even if state was already saved; in that case the change can be lost on
            // restore.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Empty, so hideProgressBar calls do nothing here.
     */
    @Override
    public void hideProgressBar() {
    }
}
