/*
 * Records usage as key/value strings in the private file "KUNAIOnlyAppUsageLog" through one lazily
 * created instance.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * KUNAIのみ起動の使用状況をロングする
 */
public class KunaiOnlyAppUsageLogger extends BaseUsageLog {
  private static KunaiOnlyAppUsageLogger instance;

  /**
   * インスタンス取得.
   * @return インスタンス
   */
  public static synchronized KunaiOnlyAppUsageLogger getInstance() {
    if (instance == null) {
      instance = new KunaiOnlyAppUsageLogger();
    }
    return instance;
  }

  public void record(String key, String value, Context context) {
    SharedPreferences kunaiOnlyAppLog = context.getSharedPreferences("KUNAIOnlyAppUsageLog", Context.MODE_PRIVATE);
    // commit blocks until written; repeated keys keep only the latest value, and only keys are
    // later sent.
    kunaiOnlyAppLog.edit().putString(key, value).commit();
  }
}
