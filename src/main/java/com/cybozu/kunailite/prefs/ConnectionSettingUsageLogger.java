/*
 * Writes connection setting usage as key/value strings into the private file
 * "ConnectionSettingUsageLog"; the private constructor leaves getInstance as the only way to
 * obtain the single instance.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 接続設定の使用状況をロングする
 */
public class ConnectionSettingUsageLogger extends BaseUsageLog {
  private static ConnectionSettingUsageLogger instance;

  private ConnectionSettingUsageLogger() {

  }

  public static synchronized ConnectionSettingUsageLogger getInstance()
  {
    if (instance == null) {
      instance = new ConnectionSettingUsageLogger();
    }
    return instance;
  }

  public void record(String key, String value, Context context) {
    SharedPreferences connectionLog = context.getSharedPreferences("ConnectionSettingUsageLog", Context.MODE_PRIVATE);
    // commit writes synchronously before returning, and a repeated key overwrites its earlier
    // value.
    connectionLog.edit().putString(key, value).commit();
  }
}
