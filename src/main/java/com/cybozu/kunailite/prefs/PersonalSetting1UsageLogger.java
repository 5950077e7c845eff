/*
 * Records personal settings as key/value strings in "PersonalSettingUsageLog1" through one lazily
 * created instance; UsageReportSender writes most of these entries itself just before sending
 * them.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ログインユーザの個人設定の使用状況をロングする
 */
public class PersonalSetting1UsageLogger extends BaseUsageLog {
  private static PersonalSetting1UsageLogger instance;

  /**
   * インスタンス取得.
   * @return インスタンス
   */
  public static synchronized PersonalSetting1UsageLogger getInstance() {

    if (instance == null) {
      instance = new PersonalSetting1UsageLogger();
    }
    return instance;

  }

  public void record(String key, String value, Context context) {
    SharedPreferences personalSettingLog = context.getSharedPreferences("PersonalSettingUsageLog1", Context.MODE_PRIVATE);
    // Writing an existing key overwrites it; only the key reaches the sent event.
    personalSettingLog.edit().putString(key, value).commit();
  }
}
