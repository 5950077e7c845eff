/*
 * Records notification usage as key/value strings in "NotificationUsageLog", then passes the
 * current local hour to TimeSlotPrefs under "NotificationUsageSlotLog", a name UsageReportSender
 * also reads. The value is committed before the slot step runs.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

/**
 * 通知の使用状況をロングする
 */
public class NotificationUsageLogger extends BaseUsageLog {
  private static NotificationUsageLogger instance;

  /**
   * インスタンス取得.
   * @return インスタンス
   */
  public static synchronized NotificationUsageLogger getInstance() {
    if (instance == null) {
      instance = new NotificationUsageLogger();
    }
    return instance;
  }

  public void record(String key, String value, Context context) {
    SharedPreferences notificationLog = context.getSharedPreferences("NotificationUsageLog", Context.MODE_PRIVATE);
    notificationLog.edit().putString(key, value).commit();

    // レコード更新
    Time time = new Time();
    time.setToNow();
    // Local hour 0 to 23; a call at 12:00 passes 12.
    int nowHour = time.hour;

    TimeSlotPrefs slot = TimeSlotPrefs.getInstance();
    slot.ensureTimeSlot("NotificationUsageSlotLog", nowHour, context);
  }
}
