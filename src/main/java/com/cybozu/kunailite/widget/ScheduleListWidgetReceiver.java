/*
 * Handles the widget's refresh-button broadcast by queuing a sync job with
 * ScheduleListWidgetService, passing an empty intent because the job reads nothing from it.
 */
package com.cybozu.kunailite.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybozu.kunailite.widget.service.ScheduleListWidgetService;

public class ScheduleListWidgetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // sync schedule data
        ScheduleListWidgetService.startSync(context, new Intent());
    }
}
