/*
 * Records mobile view mode usage as key/value strings in the private file "MobileViewModeUsageLog"
 * through one lazily created instance.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * モバイル表示の使用状況をロングする
 */
public class MobileViewModeUsageLogger extends BaseUsageLog {
  private static MobileViewModeUsageLogger instance;

  /**
   * インスタンス取得.
   * @return インスタンス
   */
  public static synchronized MobileViewModeUsageLogger getInstance(){
    if (instance == null) {
      instance = new MobileViewModeUsageLogger();
    }
    return instance;
  }

  public void record(String key, String value, Context context) {
    SharedPreferences mobileViewModeLogName = context.getSharedPreferences("MobileViewModeUsageLog", Context.MODE_PRIVATE);
    // commit writes synchronously; a second write with the same key replaces the first value.
    mobileViewModeLogName.edit().putString(key, value).commit();

  }
}
