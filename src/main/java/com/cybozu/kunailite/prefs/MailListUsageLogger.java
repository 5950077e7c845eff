/*
 * Records mail list usage as key/value strings in "MailListUsageLog", then hands the current local
 * hour to TimeSlotPrefs under "MailUsageSlotLog", a name shared with the other mail loggers.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

/**
 * メールの使用状況をロングする
 */
public class MailListUsageLogger extends BaseUsageLog {

  private static MailListUsageLogger instance;

  /**
   * インスタンス取得.
   * 
   * @return インスタンス
   */
  public static synchronized MailListUsageLogger getInstance() {
    if (instance == null) {
      instance = new MailListUsageLogger();
    }
    return instance;
  }

  public void record(String key, String value, Context context) {
    SharedPreferences mailLog = context.getSharedPreferences("MailListUsageLog", Context.MODE_PRIVATE);
    mailLog.edit().putString(key, value).commit();

    // レコード更新
    Time time = new Time();
    time.setToNow();
    // Local hour 0 to 23; a call at 23:59 passes 23.
    int nowHour = time.hour;

    TimeSlotPrefs slot = TimeSlotPrefs.getInstance();
    slot.ensureTimeSlot("MailUsageSlotLog", nowHour, context);
  }
}
