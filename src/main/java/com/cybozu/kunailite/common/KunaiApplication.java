/*
 * Application that either starts the error wipe or sets up the app's services, and tracks started
 * activities to drive the screen lock. onCreate hands over to ErrorRecovery.wipeAndExit when the
 * "hasErrorlog" preference is true. Otherwise it sets up logging, crash handling, the notification
 * channel, Firebase and scheduled jobs. The activity callbacks keep a count of started activities
 * that gates the lock check, records when the app went to the background and answers
 * hasStartedActivities for ErrorRecovery. When a lock is needed, SplashActivity is started with
 * the lock action and locked stays true until unlock is called.
 */
package com.cybozu.kunailite.common;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;

import com.cybozu.kunailite.base.PasswordExpireActivity;
import com.cybozu.kunailite.base.PasswordSettingActivity;
import com.cybozu.kunailite.base.auth.ErrorRecovery;
import com.cybozu.kunailite.common.activity.ActivityTracker;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.constant.Flags;
import com.cybozu.kunailite.common.exception.CrashHandler;
import com.cybozu.kunailite.common.log.LoggerConfig;
import com.cybozu.kunailite.common.setup.AppSetup;
import com.cybozu.kunailite.common.task.AutoDeleteScheduler;
import com.cybozu.kunailite.common.util.NotificationHelper;
import com.cybozu.kunailite.common.view.ProgressView;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.prefs.job.FabricSendJobScheduler;
import com.cybozu.kunailite.receiver.BootReceiver;
import com.cybozu.kunailite.remoteconfig.RemoteConfigHelper;
import com.cybozu.kunailite.schedule.TempWakeUpActivity;
import com.cybozu.kunailite.ui.SplashActivity;
import com.cybozu.kunailite.util.permissons.PermissionActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class KunaiApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set when the object is built and refreshed when the last started activity stops while screen
     * lock is enabled.
     */
    private long lastBackgroundTime = System.currentTimeMillis();
    private boolean locked = false;
    private boolean firstLaunch = true;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, so it is above zero while any
     * activity is started.
     */
    private int startedActivityCount;
    private ProgressView appHelper;

    public ProgressView getAppHelper() {
        return appHelper;
    }

    public boolean hasStartedActivities() {
        return this.startedActivityCount > 0;
    }

    public void unlock() {
        this.locked = false;
    }

    public void lock() {
        this.locked = true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.startedActivityCount++;
        // True only for the first activity started after all were stopped, more than 300000 ms
        // (five minutes) after lastBackgroundTime, and not for SplashActivity; returning after
        // 360000 ms locks, after 200000 ms does not.
        boolean shouldLock = !(this.startedActivityCount != 1 || System.currentTimeMillis() - this.lastBackgroundTime <= 300000L || (activity instanceof SplashActivity));
        boolean isLockRequired = LaunchHelper.isScreenLockEnabled(this);
        // While locked, any activity other than these exempt screens starts the lock screen again.
        boolean isLocking = this.locked && !(activity instanceof SplashActivity) && !(activity instanceof PermissionActivity) && !(activity instanceof TempWakeUpActivity) && !(activity instanceof PasswordExpireActivity) && !(activity instanceof PasswordSettingActivity);
        // On the first activity start of the process, anything but SplashActivity leads to the
        // lock screen.
        boolean isLaunching = !this.locked && this.firstLaunch && !(activity instanceof SplashActivity);
        if (isLockRequired && (shouldLock || isLocking || isLaunching)) {
            this.locked = true;
            Intent lockIntent = new Intent(activity, SplashActivity.class);
            lockIntent.setAction("com.cybozu.kunailite.ui.SplashActivity.action.lock");
            lockIntent.setFlags(805306368);
            startActivity(lockIntent);
        }
        // Cleared after the first start whether or not a lock was shown.
        if (this.firstLaunch) {
            this.firstLaunch = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.startedActivityCount--;
        boolean hasStarted = this.startedActivityCount > 0;
        if (!hasStarted && LaunchHelper.isScreenLockEnabled(this)) {
            this.lastBackgroundTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        AppInfo appInfo = AppInfo.getInstance(this);
        super.onCreate();
        // wipeAndExit kills the process; the return keeps the rest of the setup from running if
        // control comes back.
        if (getSharedPreferences("log-preferences-name", 0).getBoolean("hasErrorlog", false)) {
            ErrorRecovery.wipeAndExit(getApplicationContext());
            return;
        }
        LoggerConfig.init(this);
        CrashHandler.getInstance().install();
        // The channel is created only on Android 8.0 and later, and only when no "Kunai_id"
        // channel exists yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ((NotificationManager) getSystemService("notification")).getNotificationChannel("Kunai_id") == null) {
            ((NotificationManager) getSystemService("notification")).createNotificationChannel(new NotificationChannel("Kunai_id", "Kunai_Chanel", 4));
        }
        NotificationHelper.updateStatusBarNotification(this);
        NotificationHelper.updateSyncStatus(this);
        AppInfo.checkVersionUpgrade(this);
        RemoteConfigHelper.scheduleSyncJob(this);
        // Firebase is initialised and the send job scheduled only when AppInfo reports agreement.
        if (appInfo.isAgreed()) {
            FirebaseApp.initializeApp(this);
            FabricSendJobScheduler.scheduleFabricSendJob(this);
        }
        // If the Crashlytics component is missing, onCreate throws here and none of the later
        // setup runs.
        FirebaseCrashlytics crashlytics = (FirebaseCrashlytics) FirebaseApp.getInstance().get(FirebaseCrashlytics.class);
        if (crashlytics == null) {
            throw new NullPointerException("FirebaseCrashlytics component is not present.");
        }
        // The custom key is -1 when "connection_new_type" was never stored.
        crashlytics.setCustomKey("ConnectSetting", getSharedPreferences("kunai_login_info", 0).getInt("connection_new_type", -1));
        this.appHelper = new ProgressView(getApplicationContext());
        AppSetup.initialize(this);
        if (Flags.enabled == null) {
            androidx.core.app.h.c(this);
        }
        Flags.enabled.booleanValue();
        AutoDeleteScheduler.getInstance().start(this);
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        // BootReceiver gets its broadcast unless "upgrade_need_reset_mdm" is true.
        if (!getSharedPreferences("kunai_system_setting", 0).getBoolean("upgrade_need_reset_mdm", false)) {
            sendBroadcast(new Intent(this, BootReceiver.class));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
