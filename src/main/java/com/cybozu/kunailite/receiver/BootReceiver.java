/*
 * Re-broadcasts an intent aimed at ScheduleAlarmService, then reads the system-setting and
 * login-info preferences to decide whether to schedule the auto-sync job and whether to pass the
 * parsed securityPeriod to h.a.
 */
package com.cybozu.kunailite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.h;

import com.cybozu.kunailite.schedule.ScheduleAlarmService;
import com.cybozu.kunailite.schedule.alarm.ScheduleUtil;

/**
 * Boot完了Receiver.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast is sent before any preference is read, so it still happens when the reset
        // flag below makes the method return early.
        context.sendBroadcast(new Intent(context, ScheduleAlarmService.class));
        SharedPreferences prefs = context.getSharedPreferences(
                "kunai_system_setting", 0);
        if (prefs.getBoolean("upgrade_need_reset_mdm", false)) {
            return;
        }
        SharedPreferences prefsLoginInfo = context
                .getSharedPreferences("kunai_login_info",
                        0);
        int setupStatus = prefsLoginInfo.getInt("init", 0);
        // Auto-sync is scheduled only for setup status 5 or 2 with a positive profilePeriodTime; a
        // missing period defaults to 30, which counts as positive.
        if ((setupStatus == 5 || setupStatus == 2)
                && prefs.getLong("profilePeriodTime", 30L) > 0L) {
            ScheduleUtil.scheduleAutoSyncJob(context);
        }
        if (setupStatus != 0) {
            final int mode = context.getSharedPreferences(
                    "kunai_login_info",
                    0).getInt("connectionMode", -1);
            if (mode == 2) {
                // securityPeriod is stored as a string defaulting to "5"; Long.parseLong throws
                // NumberFormatException if it holds non-numeric text.
                h.a(context,
                        0L,
                        Long.parseLong(context.getSharedPreferences(
                                "kunai_login_info", 0)
                                .getString("securityPeriod", "5")));
            }
        }
    }
}
