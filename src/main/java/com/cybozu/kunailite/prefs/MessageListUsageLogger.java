/*
 * Records message list usage as key/value strings in "MessageListUsageLog", then passes the
 * current local hour to TimeSlotPrefs under "MessageUsageSlotLog", which UsageReportSender sends
 * key by key.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

/**
 * メッセージの使用状況をロングする
 */
public class MessageListUsageLogger extends BaseUsageLog {

  private static MessageListUsageLogger instance;

  /**
   * インスタンス取得.
   * @return インスタンス
   */
  public static synchronized  MessageListUsageLogger getInstance() {
    if (instance == null) {
      instance =  new MessageListUsageLogger();
    }
    return instance;
  }

  public void  record(String key, String value, Context context) {
    SharedPreferences messageLog = context.getSharedPreferences("MessageListUsageLog", Context.MODE_PRIVATE);
    messageLog.edit().putString(key, value).commit();

    // レコード更新
    Time time = new Time();
    time.setToNow();
    // Hour from 0 to 23 in local time; a call at 17:59 passes 17.
    int nowHour = time.hour;

    TimeSlotPrefs slot = TimeSlotPrefs.getInstance();
    slot.ensureTimeSlot("MessageUsageSlotLog", nowHour, context);
  }
}
