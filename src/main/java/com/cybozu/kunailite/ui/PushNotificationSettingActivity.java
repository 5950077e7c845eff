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

        // There is no savedInstanceState check, so the fragment is added on every creation,
        // including recreation.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment content = new PushNotificationFragment();
        ft.add(R.id.container, content);
        ft.commit();
    }
}
