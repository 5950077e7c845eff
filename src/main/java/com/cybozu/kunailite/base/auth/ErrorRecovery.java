/*
 * Clears the app's local data after an error and then ends the process. wipeAndExit may open
 * WipeDataActivity, then runs clearAppData, then cancels job 10002 and kills the process. Nested
 * finally blocks make those last steps follow any outcome. clearAppData gives each cleanup step
 * its own try, so a failure only cuts short that step; logError records it under the "hasError"
 * and "hasErrorlog" keys. KunaiApplication.onCreate calls wipeAndExit instead of its normal setup
 * while the "hasErrorlog" preference reads true.
 */
package com.cybozu.kunailite.base.auth;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.h;

import com.cybozu.kunailite.address.sync.AddressSyncTask;
import com.cybozu.kunailite.base.WipeDataActivity;
import com.cybozu.kunailite.common.KunaiApplication;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.log.LoggerConfig;
import com.cybozu.kunailite.common.task.ActivityStack;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.schedule.ScheduleAlarmService;

import java.io.File;

public class ErrorRecovery {
    /**
     * Passes the "02005" key with 1 to h.b; the closing block of clearAppData passes 0 for the
     * same key.
     */
    public static void markWipeStarted(Context context) {
        h.b("log-preferences-name", "02005", 1, context);
    }

    public static void wipeAndExit(Context context) {
        // The data is cleared and the process is killed whether or not the wipe screen could be started.
        try {
            try {
                // hasStartedActivities is true only while KunaiApplication counts at least one
                // started activity; with none, no screen is opened but the wipe still runs.
                if (((KunaiApplication) context.getApplicationContext()).hasStartedActivities()) {
                    Intent wipeDataIntent = new Intent(context, WipeDataActivity.class);
                    wipeDataIntent.addFlags(1140883456 | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(wipeDataIntent);
                }
            } catch (Throwable e) {
                logError(context, e);
            } finally {
                // Runs in finally so the wipe follows whether the check and startActivity succeed
                // or throw.
                clearAppData(context);
            }
        } finally {
            ((JobScheduler) context.getSystemService("jobscheduler")).cancel(10002);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Steps run in a fixed order between the "status" values 2 and 3; a throwing step goes to
     * logError and the next step still runs.
     */
    private static void clearAppData(Context context) {
        try {
            // Called before any step; the closing block passes false for "hasErrorlog" only when
            // no step has reported an error.
            markHasErrorLog(context);
            h.b("log-preferences-name", "hasError", false, context);
            h.b("log-preferences-name", "status", 2, context);
        } catch (Throwable e) {
            logError(context, e);
        }
        try {
            DownloadQueue.getInstance().cancelAll();
        } catch (Throwable e) {
            logError(context, e);
        }
        try {
            LoggerConfig.setEnabled(context, false);
            FileUtils.clearDirectory(LoggerConfig.logPath);
        } catch (Throwable e) {
            logError(context, e);
        }
        try {
            ((JobScheduler) context.getSystemService("jobscheduler")).cancel(10002);
            ((JobScheduler) context.getSystemService("jobscheduler")).cancel(100002);
            ((JobScheduler) context.getSystemService("jobscheduler")).cancel(10003);
        } catch (Throwable e) {
            logError(context, e);
        }
        try {
            new AddressSyncTask(context).removeAllGroups();
        } catch (Throwable e) {
            logError(context, e);
        }
        try {
            // Deletes the files PfxFileFilter accepts in the parent of the cache directory; if
            // listFiles returns null for an unreadable directory, the loop throws
            // NullPointerException and ends in the catch.
            for (File file : new File(context.getCacheDir().getParent()).listFiles(new PfxFileFilter())) {
                file.delete();
            }
        } catch (Throwable e) {
            Logger.warning(e);
            logError(context, e);
        }
        try {
            LaunchHelper.deleteCachedFiles(context);
        } catch (Throwable e) {
            logError(context, e);
        }
        try {
            // Both calls share one try, so a throw from clearAllAppData also skips
            // revokeAgreement.
            KunaiCommonUtil.clearAllAppData(context, true);
            AppInfo.getInstance(context).revokeAgreement(context);
        } catch (Throwable e) {
            logError(context, e);
        }
        try {
            ScheduleAlarmService.cancelAllAlarms(context);
        } catch (Throwable e) {
            logError(context, e);
        }
        try {
            ((NotificationManager) context.getSystemService("notification")).cancelAll();
        } catch (Throwable e) {
            logError(context, e);
        }
        try {
            ActivityStack.getInstance().finishAll();
        } catch (Throwable e) {
            logError(context, e);
        }
        try {
            h.b("log-preferences-name", "status", 3, context);
            // "hasError" reads true when any step's catch reached logError, and then no false
            // value for "hasErrorlog" is passed here.
            if (!context.getSharedPreferences("log-preferences-name", 0).getBoolean("hasError", false)) {
                h.b("log-preferences-name", "hasErrorlog", false, context);
            }
            // Resets both step markers that markWipeStarted and markCleanupStarted pass as 1.
            h.b("log-preferences-name", "02005", 0, context);
            h.b("log-preferences-name", "02003", 0, context);
        } catch (Throwable e) {
            logError(context, e);
        }
    }

    /**
     * Swallows every Throwable, including its own, so recording a failure never stops the
     * remaining cleanup steps.
     */
    private static void logError(Context context, Throwable error) {
        try {
            h.b("log-preferences-name", "hasError", true, context);
            markHasErrorLog(context);
            error.printStackTrace();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Calls h.b for "hasErrorlog" only when the preference does not already read true.
     */
    private static void markHasErrorLog(Context context) {
        if (!context.getSharedPreferences("log-preferences-name", 0).getBoolean("hasErrorlog", false)) {
            h.b("log-preferences-name", "hasErrorlog", true, context);
        }
    }

    /**
     * Passes the "02003" key with 1 to h.b; clearAppData's closing block passes 0 for it.
     */
    public static void markCleanupStarted(Context context) {
        h.b("log-preferences-name", "02003", 1, context);
    }
}
