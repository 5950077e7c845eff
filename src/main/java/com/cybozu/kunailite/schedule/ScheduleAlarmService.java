/*
 * Broadcast receiver that turns upcoming calendar events into alarm-clock broadcasts to
 * ScheduleNotificationReceiver, each set a configured number of minutes before the event starts.
 * onReceive checks the init value and the reminder setting, registers a redraw listener, then
 * calls scheduleAlarms. scheduleAlarms loads events in a time window, filters them, prunes and
 * updates the shared AlarmedStore map, groups events by start minute and sets one alarm per group.
 * Every PendingIntent it sets goes into the static pendingAlarms list, which cancelAllAlarms uses
 * to cancel them.
 */
package com.cybozu.kunailite.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.alarm.AlarmedStore;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScheduleAlarmService extends BroadcastReceiver {
    // Whether the next scan starts now instead of one reminder offset ahead.
    private static boolean firstRun = true;

    /**
     * Static so every receiver instance and cancelAllAlarms see the same list; it is emptied only
     * by cancelAllAlarms.
     */
    private static List pendingAlarms = new ArrayList();

    /**
     * Cancels each recorded PendingIntent and empties the list; alarms not recorded here are left
     * alone.
     */
    public static void cancelAllAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Iterator iterator = pendingAlarms.iterator();

        while (iterator.hasNext()) {
            PendingIntent pendingIntent = (PendingIntent) iterator.next();
            alarmManager.cancel(pendingIntent);
        }
        pendingAlarms.clear();
    }

    private ReminderMode getNotifyMode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE);
        // A stored period of 0 turns reminders off. Any other value, including the default -5,
        // means notifications.
        return sp.getInt("scheduleAlarmPeriod", -5) == 0 ? ReminderMode.No : ReminderMode.Notification;
    }

    private long getReminderIntervalMillis(Context context) {
        SharedPreferences sp = context.getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE);
        // The period is stored as signed minutes and its absolute value is used; for example, the
        // default -5 gives 5 × 60000 = 300000 ms.
        return Math.abs(sp.getInt("scheduleAlarmPeriod", -5)) * 60000L;
    }

    private void scheduleAlarms(Context context) throws KunaiException {
        Date startTime = new Date();
        long startTimeInMillis;
        // With firstRun set the window starts now; otherwise it starts one reminder offset later.
        if (firstRun) {
            startTimeInMillis = startTime.getTime();
        } else {
            startTime = new Date(startTime.getTime() + getReminderIntervalMillis(context));
            startTimeInMillis = startTime.getTime();
        }
        Calendar endTimeCal = Calendar.getInstance();
        // Moves to the next day with the hour set to 0 but keeps the current minutes and seconds.
        // For example, at 14:37:20 this gives 00:37:20 tomorrow, and the offset is then added on
        // top.
        endTimeCal.set(Calendar.DATE, endTimeCal.get(Calendar.DATE) + 1);
        endTimeCal.set(Calendar.HOUR_OF_DAY, 0);
        long till = getReminderIntervalMillis(context) + endTimeCal.getTimeInMillis();
        // Cleared so later scans use the offset start until onReceive sets it again.
        firstRun = false;

        ScheduleRepository repository = new ScheduleRepository(context);
        // The window bounds go to the repository as decimal millisecond strings.
        List eventBeans = repository.findEvents(String.valueOf(startTimeInMillis), String.valueOf(till));

        ArrayList availableBeans = new ArrayList();
        if (!KunaiCommonUtil.isCollectionEmpty(eventBeans)) {
            Iterator iterator = eventBeans.iterator();

            while (iterator.hasNext()) {
                EventBean eventBean = (EventBean) iterator.next();
                // Keeps events that start strictly after the window start, are not all-day and
                // whose url value is not the string 4.
                if (startTimeInMillis < eventBean.getStartTime() && !eventBean.getUrl().equals("4") && !eventBean.isAllDay()) {
                    availableBeans.add(eventBean);
                }
            }
        }

        // Prunes the in-memory map. It keeps entries whose recorded start is at most twice the
        // offset past now (within 10 minutes at the default), drops those further ahead, and keeps
        // past entries because their difference is negative.
        long alarmStart = Calendar.getInstance().getTimeInMillis();
        long abs = getReminderIntervalMillis(context);
        HashMap availableAlarmed = new HashMap();
        Iterator iterator = AlarmedStore.getInstance().getAlarmed().keySet().iterator();

        while (iterator.hasNext()) {
            String event = (String) iterator.next();
            if ((Long) AlarmedStore.getInstance().getAlarmed().get(event) - alarmStart <= abs * 2L) {
                availableAlarmed.put(event, AlarmedStore.getInstance().getAlarmed().get(event));
            }
        }
        // Clearing and refilling avoids changing the map while its key set is being iterated.
        AlarmedStore.getInstance().getAlarmed().clear();
        AlarmedStore.getInstance().getAlarmed().putAll(availableAlarmed);

        ReminderMode notifyMode = getNotifyMode(context);

        // With notifications off only the pruning above happens and no alarm is set.
        if (notifyMode == ReminderMode.Notification) {
            ArrayList updateAlarmedList = new ArrayList();
            Iterator iter = availableBeans.iterator();
            while (iter.hasNext()) {
                EventBean bean = (EventBean) iter.next();
                String ownerEventId = bean.getOwner();
                // This reduces to two cases: the store has no alarm for the owner id, or the id is
                // in the in-memory map and the stored alarm time differs from the event start. For
                // example, an event moved from 10:00 to 11:00 after a 10:00 alarm was recorded
                // qualifies.
                boolean updateAlarmedNeeded =
                        (!AlarmedStore.getInstance().getAlarmed().containsKey(ownerEventId) && !AlarmedStore
                                .getInstance().hasAlarm(ownerEventId, context)) || (AlarmedStore.getInstance()
                                .getAlarmed().containsKey(ownerEventId) && !AlarmedStore.getInstance().hasAlarm(
                                ownerEventId, context)) || (AlarmedStore.getInstance().getAlarmed()
                                .containsKey(ownerEventId) && AlarmedStore.getInstance().hasAlarm(ownerEventId,
                                context) && AlarmedStore.getInstance().getAlarmTime(ownerEventId, context)
                                != bean.getStartTime());
                if (updateAlarmedNeeded) {
                    // Records the new start so later pruning and checks see it.
                    AlarmedStore.getInstance().getAlarmed().put(ownerEventId, bean.getStartTime());
                    updateAlarmedList.add(bean);
                }
            }

            // Group event beans by minutes
            HashMap eventGroups = new HashMap();
            iter = updateAlarmedList.iterator();
            while (iter.hasNext()) {
                EventBean bean = (EventBean) iter.next();
                Date beanTime = new Date(bean.getStartTime());
                // Zeroing the seconds makes the start minute the group key.
                beanTime.setSeconds(0);
                if (eventGroups.containsKey(beanTime)) {
                    ((ArrayList) eventGroups.get(beanTime)).add(bean);
                } else {
                    ArrayList eventGroup = new ArrayList();
                    eventGroup.add(bean);
                    eventGroups.put(beanTime, eventGroup);
                }
            }

            iter = eventGroups.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry eventGroup = (Map.Entry) iter.next();
                Intent alarmIntent = new Intent(context, ScheduleNotificationReceiver.class);
                Bundle extra = new Bundle();
                extra.putParcelableArrayList("TRANS_KEY_SCHEDULE_TO_NOTIFY",
                        (ArrayList) eventGroup.getValue());
                alarmIntent.putExtra("SCHEDULE_ALARM_EXTRA", extra);
                alarmIntent.setAction(ScheduleNotificationReceiver.class.getName());
                Date eventStartTime = (Date) eventGroup.getKey();
                // Request code built from day of month, hour and minute. For example, the 7th at
                // 09:30 gives 7×10000 + 9×100 + 30 = 70930. With FLAG_UPDATE_CURRENT, a later
                // group with the same code replaces the earlier intent's extras.
                int code = eventStartTime.getDate() * 10000 + eventStartTime.getHours() * 100
                        + eventStartTime.getMinutes();
                PendingIntent sender = PendingIntent.getBroadcast(context, code, alarmIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                pendingAlarms.add(sender);
                // Fires one offset before the group's minute; for example, a 09:30 group with a
                // 5-minute period triggers at 09:25. The sender also serves as the alarm clock's
                // show intent.
                AlarmManager.AlarmClockInfo ai = new AlarmManager.AlarmClockInfo(
                        ((Date) eventGroup.getKey()).getTime() - getReminderIntervalMillis(context),
                        sender);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setAlarmClock(ai, sender);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Proceeds only when init in kunai_login_info is 1, 2 or 5. Any other value, including the
        // default 0, ends the broadcast here.
        SharedPreferences sp = context.getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE);
        int init = sp.getInt("init", 0);
        if (init == 1
                || init == 5
                || init == 2
                ) {
            firstRun = true;
        } else {
            return;
        }
        if (getNotifyMode(context) == ReminderMode.Notification) {
            // Registers the redraw listener in a static KunaiCommonUtil field before scheduling.
            KunaiCommonUtil.mListKylixFuc = new AlarmRefreshListener(this, context);
            try {
                scheduleAlarms(context);
            } catch (KunaiException exception) {
                // A scheduling failure is only logged; the broadcast otherwise ends normally.
                Logger.warning(exception);
            }
        }
    }

}
