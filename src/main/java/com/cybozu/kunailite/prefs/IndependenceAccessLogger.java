/*
 * Writes access details into the private file "IndependenceAccessLog" through a single instance
 * reachable only via getInstance. UsageReportSender sends this file key by key as event names, so
 * the stored values are not sent.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * IndependenceAccessユーザ情報をロングする
 */
public class IndependenceAccessLogger extends BaseUsageLog {
  private static IndependenceAccessLogger instance;

  private IndependenceAccessLogger() {

  }

  public static synchronized IndependenceAccessLogger getInstance()
  {
    if (instance == null) {
      instance = new IndependenceAccessLogger();
    }
    return instance;
  }

  public void record(String key, String value, Context context) {
    SharedPreferences independenceAccessLog = context.getSharedPreferences("IndependenceAccessLog", Context.MODE_PRIVATE);
    independenceAccessLog.edit().putString(key, value).commit();

  }
}
