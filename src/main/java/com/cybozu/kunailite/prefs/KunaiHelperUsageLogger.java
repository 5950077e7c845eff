/*
 * Records helper usage as key/value strings in the private file "KUNAIHelperUsageLog" through one
 * lazily created instance.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * KUNAI-HELPERの使用状況をロングする
 */
public class KunaiHelperUsageLogger extends BaseUsageLog {
  private static KunaiHelperUsageLogger instance;

  public static synchronized KunaiHelperUsageLogger getInstance() {
    if (instance == null) {
      instance = new KunaiHelperUsageLogger();
    }
    return instance;
  }

  public void record(String key, String value, Context context) {
    SharedPreferences kunaiHelperLog = context.getSharedPreferences("KUNAIHelperUsageLog", Context.MODE_PRIVATE);
    // Writing again with the same key overwrites the value; the key is what is later sent.
    kunaiHelperLog.edit().putString(key, value).commit();
  }
}
