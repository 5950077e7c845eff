/*
 * Records schedule list usage as key/value strings in "ScheduleListUsageLog", then passes the
 * current local hour to TimeSlotPrefs under "ScheduleUsageSlotLog", a file UsageReportSender
 * sends.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

/**
 * スケジュールの使用状況をロングする
 */
public class ScheduleListUsageLogger extends BaseUsageLog {
  private static ScheduleListUsageLogger instance;

  public static synchronized ScheduleListUsageLogger getInstance() {
    if (instance == null) {
      instance = new ScheduleListUsageLogger();
    }
    return instance;
  }

  public void record(String key, String value, Context context) {
    SharedPreferences scheduleLog = context.getSharedPreferences("ScheduleListUsageLog", Context.MODE_PRIVATE);
    scheduleLog.edit().putString(key, value).commit();

    // レコード更新
    Time time = new Time();
    time.setToNow();
    // Hour from 0 to 23; a call at 07:30 passes 7.
    int nowHour = time.hour;

    TimeSlotPrefs slot = TimeSlotPrefs.getInstance();
    slot.ensureTimeSlot("ScheduleUsageSlotLog", nowHour, context);
  }
}
