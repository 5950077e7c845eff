/*
 * Records personal settings as key/value strings in "PersonalSettingUsageLog2" through one lazily
 * created instance; UsageReportSender fills it during a send and then sends it key by key.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ログインユーザの個人設定の使用状況をロングする
 */
public class PersonalSetting2UsageLogger extends BaseUsageLog {
  private static PersonalSetting2UsageLogger instance;

  
  /**
   * インスタンス取得.
   * @return インスタンス
   */
  public static synchronized PersonalSetting2UsageLogger getInstance() {

    if (instance == null) {
      instance = new PersonalSetting2UsageLogger();
    }
    return instance;
    
  }

  public void record(String key, String value, Context context) {
    SharedPreferences personalSettingLog = context.getSharedPreferences("PersonalSettingUsageLog2", Context.MODE_PRIVATE);
    // A repeated key overwrites the earlier value; commit blocks until written.
    personalSettingLog.edit().putString(key, value).commit();
  }
}
