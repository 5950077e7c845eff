/*
 * Sets up the main screen. After the parent's setup it broadcasts to ScheduleAlarmService, then on
 * first creation opens the module named by the show_constant_app extra.
 */
package com.cybozu.kunailite.ui;

import android.content.Intent;
import android.os.Bundle;

import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.schedule.ScheduleAlarmService;

/**
 * メインアクティビティ
 */
public final class MainActivity extends NoTabBarActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        // アラーム更新
        Intent intent = new Intent(this, ScheduleAlarmService.class);
        // Sent on each setupContent call, including recreation, unlike the menu opening below.
        sendBroadcast(intent);

        if (savedInstanceState == null) {
            Intent data = getIntent();
            ModuleInfo module = (ModuleInfo) data.getSerializableExtra("show_constant_app");
            if (module == null) {
                // Falls back to initProgressBar's result when no module was passed.
                module = initProgressBar();
            }
            openMenuItem(module, false);
        }
    }

}
