package com.cybozu.kunailite.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.PushNotificationFragment;

/**
 * プッシュ通知設定画面活动
 */
public final class PushNotificationSettingActivity extends SyncProgressBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sync_progress);

        // The fragment is added on first creation only; on recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment content = new PushNotificationFragment();
            ft.add(R.id.container, content);
            ft.commit();
        }
    }
}
