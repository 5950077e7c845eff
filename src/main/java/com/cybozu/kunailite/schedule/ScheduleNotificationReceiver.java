/*
 * Receives the alarm broadcasts built by ScheduleAlarmService and posts one notification for each
 * event in the bundled group. Each notification shows location and detail under an HH:mm-HH:mm
 * title. The receiver also records the event's start in AlarmedStore. Tapping a notification opens
 * TempWakeUpActivity with that event's data.
 */
package com.cybozu.kunailite.schedule;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.util.NotificationHelper;
import com.cybozu.kunailite.schedule.alarm.AlarmedStore;
import com.cybozu.kunailite.schedule.bean.EventBean;

import java.util.ArrayList;
import java.util.Iterator;

public class ScheduleNotificationReceiver extends BroadcastReceiver {
    private ArrayList events;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extra = intent.getBundleExtra("SCHEDULE_ALARM_EXTRA");
        // Reads the group under the same two keys ScheduleAlarmService used when building the
        // alarm intent.
        events = (ArrayList) extra.get("TRANS_KEY_SCHEDULE_TO_NOTIFY");
        Iterator iterator = events.iterator();

        while (iterator.hasNext()) {
            EventBean bean = (EventBean) iterator.next();

            // The location is prefixed with a colon only when it is non-empty, as in Room A:Weekly
            // review. A null detail becomes the text null through String.valueOf.
            String content = (!TextUtils.isEmpty(bean.getLocation()) ? bean.getLocation() + ":" : "")
                    + String.valueOf(bean.getDetail());
            String intervalStart = KunaiCommonUtil
                    .formatDateMillis(bean.getStartTime(), "HH:mm");
            String intervalEnd = KunaiCommonUtil.formatDateMillis(bean.getEndTime(),
                    "HH:mm");
            // Title is the start and end times, for example 09:30-10:00.
            String title = intervalStart + "-" + intervalEnd;

            // The stored start is what ScheduleAlarmService compares against the event's current
            // start to decide whether to reschedule.
            AlarmedStore.getInstance().setAlarmTime(bean.getOwner(), bean.getStartTime(), context);

            Intent activityIntent = new Intent(context, TempWakeUpActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("eventMasterId", bean.getOwner());
            bundle.putBoolean("isConfirmed", bean.isRead());
            bundle.putLong("startTime", bean.getStartTime());
            bundle.putLong("endTime", bean.getEndTime());
            bundle.putString("title", title);
            bundle.putString("content", content);
            activityIntent.putExtras(bundle);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The owner id, parsed as an int, is the request code, so each event gets its own
            // PendingIntent. An owner id that is not a decimal int makes parseInt throw.
            PendingIntent pIntent = PendingIntent.getActivity(context,
                    Integer.parseInt(bean.getOwner()), activityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.BigTextStyle style = new Notification.BigTextStyle();
            style.setBigContentTitle(title);
            style.bigText(content);

            // Max priority, public visibility and default sound, vibration and lights; auto-cancel
            // removes the notification once it is tapped.
            Notification myNotication = NotificationHelper.createNotificationBuilder(context)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(pIntent)
                    .setSmallIcon(
                            R.drawable.notification)
                    .setContentText(content)
                    .setStyle(style)
                    .setTicker(
                            context.getText(
                                    R.string.notification_title))
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setColor(context.getResources().getColor(R.color.background_blue))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();

            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // The PendingIntent's hash code serves as the notification id.
            int id = pIntent.hashCode();
            manager.notify(id, myNotication);
        }
    }
}
