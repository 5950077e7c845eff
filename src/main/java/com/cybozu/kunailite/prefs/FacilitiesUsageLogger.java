/*
 * Records facility usage as key/value strings in the private file "FacilitiesUsageLog" through one
 * lazily created instance that UsageReportSender later reads.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 設備の使用状況をロングする
 */
public class FacilitiesUsageLogger extends BaseUsageLog {
  private static FacilitiesUsageLogger instance;

  /**
   * インスタンス取得.
   * @return インスタンス
   */
  public static synchronized FacilitiesUsageLogger getInstance() {

    if (instance == null) {
      instance = new FacilitiesUsageLogger();
    }
    return instance;

  }

  public void record(String key, String value, Context context) {
    SharedPreferences facilityLog = context.getSharedPreferences("FacilitiesUsageLog", Context.MODE_PRIVATE);
    // commit writes synchronously, so the caller waits for the write, and a repeated key replaces
    // the earlier value.
    facilityLog.edit().putString(key, value).commit();
  }
}
