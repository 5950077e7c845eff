/*
 * Records schedule edit usage as key/value strings in "ScheduleEditUsageLog" and then passes the
 * current local hour to TimeSlotPrefs under "ScheduleUsageSlotLog", shared with the other schedule
 * loggers.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

/**
 * スケジュールの使用状況をロングする
 */
public class ScheduleEditUsageLogger extends BaseUsageLog {
  private static ScheduleEditUsageLogger instance;

  public static synchronized ScheduleEditUsageLogger getInstance() {
    if (instance == null) {
      instance = new ScheduleEditUsageLogger();
    }
    return instance;
  }

  public void record(String key, String value, Context context) {
    SharedPreferences scheduleLog = context.getSharedPreferences("ScheduleEditUsageLog", Context.MODE_PRIVATE);
    scheduleLog.edit().putString(key, value).commit();

    // レコード更新
    Time time = new Time();
    time.setToNow();
    // Local hour 0 to 23; a call at 21:10 passes 21.
    int nowHour = time.hour;

    TimeSlotPrefs slot = TimeSlotPrefs.getInstance();
    slot.ensureTimeSlot("ScheduleUsageSlotLog", nowHour, context);
  }
}
