package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class DefaultUsageLogger extends BaseUsageLog {
  private static DefaultUsageLogger instance;

  /**
   * インスタンス取得.
   * @return インスタンス
   */
  public static DefaultUsageLogger getInstance() {
    // Creates the instance on the first call; later calls return that same instance.
    if (instance == null) {
      instance = new DefaultUsageLogger();
    }
    return instance;

  }

  /**
   * Records a tap on a schedule of the widget in the widget usage file.
   */
  public void onTapWidgetScheduleDetailButton(Context context) {
    SharedPreferences widgetLog = context.getSharedPreferences(widgetLogName, Context.MODE_PRIVATE);
    widgetLog.edit().putString("WidgetScheduledetail", "").commit();
  }

  /**
   * Records a tap on the sync button of the widget in the widget usage file.
   */
  public void onTapWidgetSyncButton(Context context) {
    SharedPreferences widgetLog = context.getSharedPreferences(widgetLogName, Context.MODE_PRIVATE);
    widgetLog.edit().putString("WidgetSync", "").commit();
  }
    
}
