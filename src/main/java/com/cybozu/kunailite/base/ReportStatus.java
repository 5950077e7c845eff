/*
 * Holds one shared copy of report status: whether the last report succeeded, when it last ran, and
 * whether the app is in the foreground. It is loaded once from the private REPOTINFO preferences
 * and written back by save. isReportDue combines these three fields.
 */
package com.cybozu.kunailite.base;

import android.content.Context;
import android.content.SharedPreferences;

public final class ReportStatus {
  private static ReportStatus instance;

  boolean isSuccess;
  long lastRuntime;
  boolean isForeground;

  private ReportStatus(Context context) {
    SharedPreferences preference = context
        .getSharedPreferences("REPOTINFO", Context.MODE_PRIVATE);
    isSuccess = preference.getBoolean("isSuccess", true);
    // -1 means it has never run, so elapsed time in isReportDue is about the current epoch millis
    // and the first foreground check is due.
    lastRuntime = preference.getLong("lastRuntime", -1L);
    isForeground = preference.getBoolean("isForeground", true);
  }

  /**
   * The context is read only on the first call, and later callers get the same instance.
   */
  public static ReportStatus getInstance(Context context) {
    synchronized (ReportStatus.class) {
      if (instance == null) {
        instance = new ReportStatus(context);
      }
    }
    return instance;
  }

  public boolean updateForeground(boolean over) {
    // XOR is true only on a change. From foreground true, updateForeground(false) returns true and
    // a second call returns false.
    if (over ^ isForeground) {
      isForeground = over;
      return true;
    }
    return false;
  }

  public void save(Context context) {
    context.getSharedPreferences("REPOTINFO", Context.MODE_PRIVATE)
        .edit().putBoolean("isSuccess", isSuccess)
        .putBoolean("isForeground", isForeground)
        .putLong("lastRuntime", lastRuntime).commit();
  }

  // In the foreground, report again after a week following success, or after an hour following failure.
  static boolean isReportDue(ReportStatus status) {
    long elapsed = System.currentTimeMillis() - status.lastRuntime;
    return status.isForeground
        && (status.isSuccess && elapsed >= 604800000L || !status.isSuccess && elapsed >= 3600000L);
  }
}
