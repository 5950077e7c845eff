/*
 * Redraw hook that resets schedule reminders. It empties the in-memory alarmed map, calls
 * clearAlarms on the store and cancels every PendingIntent ScheduleAlarmService recorded. Then it
 * broadcasts to ScheduleAlarmService to run scheduling again.
 */
package com.cybozu.kunailite.schedule;

import android.content.Context;
import android.content.Intent;

import com.cybozu.kunailite.common.view.listener.ViewListener;
import com.cybozu.kunailite.schedule.alarm.AlarmedStore;

class AlarmRefreshListener implements ViewListener {

    final Context context;

    AlarmRefreshListener(ScheduleAlarmService scheduleAlarmService, Context context) {
        this.context = context;
    }

    @Override
    public void onRedraw() {
        AlarmedStore.getInstance().getAlarmed().clear();
        AlarmedStore.getInstance().clearAlarms(context);
        ScheduleAlarmService.cancelAllAlarms(context);
        Intent intent = new Intent(context, ScheduleAlarmService.class);
        context.sendBroadcast(intent);
    }
}
