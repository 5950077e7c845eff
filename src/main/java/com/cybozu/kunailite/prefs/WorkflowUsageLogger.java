/*
 * Records workflow usage as key/value strings in "WorkflowUsageLog", then hands the current local
 * hour to TimeSlotPrefs under "WorkflowUsageSlotLog", a name UsageReportSender also sends. The
 * value is committed before the slot step, so it is kept even if that step fails.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

/**
 * ワークフローの使用状況をロングする
 */
public class WorkflowUsageLogger extends BaseUsageLog {
  private static WorkflowUsageLogger instance;

  /**
   * インスタンス取得.
   * @return インスタンス
   */
  public static synchronized WorkflowUsageLogger getInstance() {
    if (instance == null) {
      instance = new WorkflowUsageLogger();
    }
    return instance;
  }

  public void record(String key, String value, Context context) {
    SharedPreferences workflowLog = context.getSharedPreferences("WorkflowUsageLog", Context.MODE_PRIVATE);

    workflowLog.edit().putString(key, value).commit();

    // レコード更新
    Time time = new Time();
    time.setToNow();
    // Local hour 0 to 23; a call at 13:20 passes 13.
    int nowHour = time.hour;
    TimeSlotPrefs slot = TimeSlotPrefs.getInstance();
    slot.ensureTimeSlot("WorkflowUsageSlotLog", nowHour, context);
  }
}
