/*
 * Records mail edit usage as key/value strings in "MailEditUsageLog" and then hands the current
 * local hour to TimeSlotPrefs under "MailUsageSlotLog", the same slot name the mail list and
 * detail loggers use.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

/**
 * メールの使用状況をロングする
 */
public class MailEditUsageLogger extends BaseUsageLog {

  private static MailEditUsageLogger instance;

  /**
   * インスタンス取得.
   * 
   * @return インスタンス
   */
  public static synchronized MailEditUsageLogger getInstance() {

    if (instance == null) {
      instance = new MailEditUsageLogger();
    }
    return instance;

  }

  public void record(String key, String value, Context context) {
    SharedPreferences mailLog = context.getSharedPreferences("MailEditUsageLog", Context.MODE_PRIVATE);
    mailLog.edit().putString(key, value).commit();

    // レコード更新
    Time time = new Time();
    time.setToNow();
    // The hour runs 0 to 23 in local time; a call at 09:05 passes 9.
    int nowHour = time.hour;

    TimeSlotPrefs slot = TimeSlotPrefs.getInstance();
    slot.ensureTimeSlot("MailUsageSlotLog", nowHour, context);
  }
}
