/*
 * Stores access details as key/value strings in the private preferences file "AccessLog" through
 * one lazily created instance; UsageReportSender sends the whole file as a single event and then
 * clears it.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アクセス情報をロングする
 */
public class AccessLogger extends BaseUsageLog {

  private static AccessLogger instance;

  private AccessLogger() {

  }

  public static synchronized AccessLogger getInstance() {
    if (instance == null) {
      instance = new AccessLogger();
    }
    return instance;
  }

  public void record(String key, String value, Context context) {
    SharedPreferences accessLog = context.getSharedPreferences("AccessLog", Context.MODE_PRIVATE);
    accessLog.edit().putString(key, value).commit();
  }
}
