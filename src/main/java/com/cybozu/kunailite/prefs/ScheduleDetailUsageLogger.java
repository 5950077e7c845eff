/*
 * Records schedule detail usage as key/value strings in "ScheduleDetailUsageLog", then hands the
 * current local hour to TimeSlotPrefs under "ScheduleUsageSlotLog", the slot name shared by all
 * four schedule loggers.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

/**
 * スケジュールの使用状況をロングする
 */
public class ScheduleDetailUsageLogger extends BaseUsageLog {
  private static ScheduleDetailUsageLogger instance;

  public static synchronized ScheduleDetailUsageLogger getInstance() {
    if (instance == null) {
      instance = new ScheduleDetailUsageLogger();
    }
    return instance;
  }

  public void record(String key, String value, Context context) {
    SharedPreferences scheduleLog = context.getSharedPreferences("ScheduleDetailUsageLog", Context.MODE_PRIVATE);
    scheduleLog.edit().putString(key, value).commit();

    // レコード更新
    Time time = new Time();
    time.setToNow();
    // Hour 0 to 23 in local time; a call at 10:45 passes 10.
    int nowHour = time.hour;

    TimeSlotPrefs slot = TimeSlotPrefs.getInstance();
    slot.ensureTimeSlot("ScheduleUsageSlotLog", nowHour, context);
  }
}
