/*
 * Drives the connection-setup step of the app. The next and mobile-mode buttons choose a Feature
 * and a nextStep from the "init" value in kunai_login_info, and startSync and prepareSync then
 * launch NotificationCounter.performSync. The base activity's setLoading hook then either shows
 * progress or completes setup. initDone, nextStep and the SingletonFlag state are shared by
 * onClick, onKeyDown and setLoading, and together they decide whether a loading change only
 * switches bars or finishes setup and opens the next screen. Two receivers feed back in: one shows
 * the next button again after a mobile-mode error, the other records a usage entry.
 */
package com.cybozu.kunailite;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.h;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.cybozu.kunailite.base.sync2.LoginInfoSync;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.SingletonFlag;
import com.cybozu.kunailite.common.activity.BaseActivity;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.constant.Feature;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.task.TaskPresenter;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.NotificationHelper;
import com.cybozu.kunailite.fcm.FcmRegistrar;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.notify.NotificationCounter;
import com.cybozu.kunailite.prefs.KunaiHelperUsageLogger;
import com.cybozu.kunailite.schedule.ScheduleAlarmService;
import com.cybozu.kunailite.schedule.alarm.AlarmedStore;
import com.cybozu.kunailite.ui.MobileModeActivity;

/**
 * Initializing Activity for KunaiLite.
 */
public class KunaiInitActivity extends BaseActivity implements View.OnClickListener {


  /**
   * Boolean intent extra read in initListeners; when true, initViews hides connStep.
   */
  private static final String TRANS_KEY_HIDE_STEP5_TITLE = "TRANS_KEY_HIDE_STEP5_TITLE";
  /**
   * Package-private so InitActivityReceiver can make it visible again.
   */
  Button nextButton;
  private LinearLayout startBar;
  private LinearLayout endBar;
  private LinearLayout progressBar2;
  private LinearLayout connStep;
  /**
   * Set to false in loadData and to true only after performSync returns without a KunaiException.
   * setLoading runs its progress and completion logic only while this is true.
   */
  private boolean initDone;
  private boolean hideStep5Title;
  private Button manualButton;
  private Button agreementButton;
  private Button mobileModeButton;
  private TextView syncInfo;
  /**
   * Kept so onDestroy can unregister errorReceiver; it stays null until initViews runs, which the
   * check in onDestroy allows for.
   */
  private LocalBroadcastManager broadcastManager2;
  private BroadcastReceiver errorReceiver = new InitActivityReceiver(this);
  /**
   * Passed with the "init" key at completion and used to pick the next screen: 1 opens the main
   * activity, anything else opens MobileModeActivity. Set in onClick, and setLoading may raise it
   * from 3 to 4.
   */
  private int nextStep = 1;

  @Override
  protected void initListeners() {
    // initViews reads hideStep5Title, so the extra takes effect only if this runs first; a missing
    // intent or missing extras leave it false.
    if (getIntent() != null) {
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        hideStep5Title = extras.getBoolean(TRANS_KEY_HIDE_STEP5_TITLE);
      }
    }
  }

  @Override
  protected void loadData() {
    // Until a new sync is prepared, setLoading shows only the start bar.
    initDone = false;
  }

  @Override
  protected void initPresenter() {
    setContentView(R.layout.app_conn_step4);
  }

  @Override
  public void onClick(View view) {
    SharedPreferences pref = getSharedPreferences("kunai_login_info",
        Context.MODE_PRIVATE);

    // Step stored by earlier setup runs, 0 when nothing is stored.
    int initStep = pref.getInt("init", 0);

    switch (view.getId()) {
      case R.id.btn_next:
        syncInfo.setText(R.string.bs_conn_sync_info);
        mobileModeButton.setVisibility(View.GONE);
        // A failed or abandoned earlier run left the flag raised; setLoading runs the completion
        // path only while it is off.
        SingletonFlag.getInstance().setEnabled(false);
        // A full sync with nextStep 1 runs when h.a(this) is true or the stored step is 0 or above
        // 2. Otherwise only a COOKIE sync runs and the stored step is kept: init 2 gives COOKIE
        // and nextStep 2, while init 5 gives ALL and nextStep 1.
        if (h.a((Context) this)
            || initStep > 2
            || initStep == 0) {
          startSync(Feature.ALL);
          nextStep = 1;
        } else {
          startSync(Feature.COOKIE);
          nextStep = initStep;
        }
        break;

      case R.id.btn_mobile_mode:
        syncInfo.setText(R.string.mobile_mode_info);
        nextButton.setVisibility(View.GONE);
        // Lowered for the same reason as in the next-button case, so setLoading can complete
        // setup.
        SingletonFlag.getInstance().setEnabled(false);
        startSync(Feature.MOBILE_MODE_1);

        // Mobile mode lands on step 3 or later: a stored step below 3, or h.a(this) being true,
        // gives 3, while a stored 4 stays 4. setLoading may still turn 3 into 4.
        if (h.a((Context) this)
            || initStep < 3) {
          nextStep = 3;
        } else {
          nextStep = initStep;
        }
        break;

      case R.id.btn_online_manual:
        KunaiHelperUsageLogger.getInstance()
            .record("KunaiHelperStep4Manual", "",
                getApplicationContext());
        // trim strips surrounding whitespace from the URL string resource before it is parsed.
        Intent manualintent4 = new Intent(Intent.ACTION_VIEW,
            Uri.parse(getString(R.string.bs_online_doc_url).trim()));
        startActivity(manualintent4);
        break;

      case R.id.btn_online_agreement:
        Intent agreementIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse(getString(R.string.bs_kunai_license_url).trim()));
        startActivity(agreementIntent);
        break;

      default:
        // 何もしない.
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The receiver registered here records a usage entry only while isFirstLaunch is true.
    registerActionReceiver(new ConnectionResignReceiver(this));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Guarded because initViews may not have run, which leaves broadcastManager2 null.
    if (broadcastManager2 != null && errorReceiver != null) {
      broadcastManager2.unregisterReceiver(errorReceiver);
    }

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Raising the flag while a sync is in progress makes a later setLoading(true) show the start
      // bar again instead of completing setup.
      if (progressBar2.getVisibility() == View.VISIBLE) {
        SingletonFlag.getInstance().setEnabled(true);
      }
      // Once a sync has been prepared here, pending downloads are cancelled and the task presenter
      // refreshed before the key goes on to the base handling.
      if (initDone) {
        DownloadQueue.getInstance().cancelAll();
        TaskPresenter.getInstance(this).refresh();
      }
    }

    return super.onKeyDown(keyCode, event);
  }

  private void startSync(Feature feature) {
    try {
      if (getIntent().getBooleanExtra("initactivity_intent", false)) {
        KunaiHelperUsageLogger.getInstance().record("KunaiHelperOnlineDemo", "", this);
      }

      // Every feature except COOKIE resets login state first. It unregisters FCM when a step is
      // already stored, clears cookies and handles the PFX display path, and the
      // kunai_login_info_temp preferences touched here are cleared at completion in setLoading.
      // COOKIE skips all of this.
      if (feature != Feature.COOKIE) {
        int initStep = getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE).getInt("init",
                  0);
          if (initStep != 0) {
            FcmRegistrar.unregister(this);
          }

        LoginInfoSync loginInfoSync = new LoginInfoSync(this);
        loginInfoSync.clearCookies();

        String profilePFXFilePathDisplay =
            h.a("PROFILE_PFX_FILE_PATH_DISPLAY", "", this);

        if (!h.e(profilePFXFilePathDisplay)) {
          h.c("kunai_login_info_temp",
              "PROFILE_PFX_FILE",
              h.c((Context) this, profilePFXFilePathDisplay), this);
        }
      }
      // Runs for every feature, COOKIE included.
      new LoginInfoSync(this).clearLoginCache();

      prepareSync(feature);
    } catch (KunaiException e) {
      e.buildDialogWithClose(this, false);
    }
  }

  @Override
  protected void initViews() {
    // setLoading and onClick use these views without null checks, so they depend on this having
    // run.
    nextButton = (Button) findViewById(R.id.btn_next);
    mobileModeButton = (Button) findViewById(R.id.btn_mobile_mode);
    startBar = (LinearLayout) findViewById(R.id.start_bar);
    endBar = (LinearLayout) findViewById(R.id.end_bar);
    progressBar2 = (LinearLayout) findViewById(R.id.lay_progress_bar);
    connStep = (LinearLayout) findViewById(R.id.conn_step);
    manualButton = (Button) findViewById(R.id.btn_online_manual);
    agreementButton = (Button) findViewById(R.id.btn_online_agreement);

    syncInfo = (TextView) findViewById(R.id.sync_info);
    nextButton.setOnClickListener(this);
    mobileModeButton.setOnClickListener(this);
    // Shown only for Garoon 4.0.0 or later when the app comes from the market.
    mobileModeButton.setVisibility(needsGaroonUpgrade(this) && LaunchHelper.isMarketLauncher(this) ? View.VISIBLE
        : View.GONE);

    agreementButton.setOnClickListener(this);
    manualButton.setOnClickListener(this);

    connStep.setVisibility(hideStep5Title ? View.GONE : View.VISIBLE);

    // The next button starts hidden when three things hold: h.a(this) is true or no step is
    // stored, the connection_new_type value is 4, and needsGaroonUpgrade is true. errorReceiver
    // can show it again.
    if ((h.a((Context) this) || getSharedPreferences("kunai_login_info",
        Context.MODE_PRIVATE).getInt("init", 0) ==
        0)
        && h
            .a("connection_new_type", 0, this)
        == 4
        && needsGaroonUpgrade(this)) {

      nextButton.setVisibility(View.GONE);
    }

    broadcastManager2 = LocalBroadcastManager.getInstance(this);
    broadcastManager2
        .registerReceiver(errorReceiver,
            new IntentFilter("com.cybozu.kunailite.KunaiInitActivity.ACTION_MOBILE_MODLE_ERROR"));
  }

  @Override
  public void setLoading(boolean value) {
    super.setLoading(value);
    if (initDone) {
      if (value) {
        // The flag is lowered in onClick and raised by the back key during a sync, so only an
        // uninterrupted sync reaches the completion path.
        if (!SingletonFlag.getInstance().isEnabled()) {
          endBar.setVisibility(View.VISIBLE);
          startBar.setVisibility(View.GONE);
          // Step 3 becomes 4 when the module menu has no schedule resource or the lookup throws,
          // because isShowSchedule then stays false.
          if (nextStep == 3) {
            boolean isShowSchedule = false;
            try {
              ModuleMenuStore moduleMenuStore = new ModuleMenuStore(this);
              //判定在此时是否获取日程信息
              isShowSchedule = moduleMenuStore.existsResource(R.string.app_schedule);
            } catch (Exception e) {
              Logger.warning(e);
            }
            if (!isShowSchedule) {
              nextStep = 4;
            }
          }

          //初始化完成标志
          h.b("kunai_login_info", "init",
              nextStep, this);

          // Alarm state is reset in this order: the in-memory alarmed set, the stored alarms, then
          // all scheduled alarms, and only then is a broadcast sent to ScheduleAlarmService.
          AlarmedStore.getInstance().getAlarmed().clear();
          AlarmedStore.getInstance().clearAlarms(this);
          ScheduleAlarmService.cancelAllAlarms(this);
          sendBroadcast(new Intent(this, ScheduleAlarmService.class));

          SharedPreferences spLoginInfo = getSharedPreferences("kunai_login_info",
              Context.MODE_PRIVATE);
          // connectionMode defaults to -1, so only a stored 2 takes this branch.
          int connectionMode = spLoginInfo
              .getInt("connectionMode", -1);
          if (connectionMode == 2) {
            String securityPeriod = spLoginInfo.getString("securityPeriod",
                    "5");
            // securityPeriod defaults to "5"; a non-numeric stored value makes Long.parseLong
            // throw NumberFormatException, and nothing here catches it. The parsed value is passed
            // to h.a twice.
            long period = Long.parseLong(securityPeriod);
            h.a(this, period, period);
          }
          FcmRegistrar.register(this);

          NotificationHelper.updateStatusBarNotification(this);
          NotificationHelper.updateSyncStatus(this);

          SharedPreferences tempPref = getSharedPreferences(
              "kunai_login_info_temp", Context.MODE_PRIVATE);
          // commit writes synchronously, so the temp values are removed before the next activity
          // starts.
          tempPref.edit().clear().commit();

          // nextStep 1 opens the main activity. 2, 3 or 4 open MobileModeActivity in a new task
          // that replaces the existing one, and finish then closes this screen in both cases.
          if (nextStep == 1) {
            LaunchHelper.openMainActivity(this);
          } else {
            Intent intent = new Intent(this, MobileModeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
          }
          finish();
        } else {
          endBar.setVisibility(View.GONE);
          startBar.setVisibility(View.VISIBLE);
        }
        // Runs after both completion and reset, re-enabling the button that prepareSync disabled.
        progressBar2.setVisibility(View.GONE);
        syncInfo.setVisibility(View.GONE);
        nextButton.setEnabled(true);
      } else {
        progressBar2.setVisibility(View.VISIBLE);
        syncInfo.setVisibility(View.VISIBLE);
        endBar.setVisibility(View.GONE);
        startBar.setVisibility(View.GONE);
      }
    } else {
      startBar.setVisibility(View.VISIBLE);
      progressBar2.setVisibility(View.GONE);
      syncInfo.setVisibility(View.GONE);
      endBar.setVisibility(View.GONE);
    }
  }

  private void prepareSync(Feature feature) {
    // Stays disabled until setLoading(true) runs with initDone set.
    nextButton.setEnabled(false);
    NotificationCounter counter = new NotificationCounter(this);

    try {
      // Before the sync starts, queued downloads are cancelled, all notifications are cleared and
      // the download directory (default "kunai") is emptied.
      if (!DownloadQueue.getInstance().isTasksEmpty()) {
        DownloadQueue.getInstance().cancelAll();
      }

      NotificationManager notificationManager = (NotificationManager) getSystemService(
          NOTIFICATION_SERVICE);
      notificationManager.cancelAll();
      FileUtils.clearDirectory(
          getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE)
              .getString("downloadPath", "kunai"));

      counter.performSync(this, feature);

      // Set only after performSync returns; on a KunaiException it stays false and setLoading
      // keeps showing only the start bar.
      initDone = true;
      syncInfo.setVisibility(View.VISIBLE);
    } catch (KunaiException e) {
      e.buildDialogWithClose(this, false).show();
    }
  }

  /**
   * True only when h.e(version) is false, product is exactly "Garoon" and
   * LaunchHelper.isVersionLower(version, "4.0.0") is false; any other product, including "", gives
   * false.
   */
  private static boolean needsGaroonUpgrade(Context context) {
    String product = h.a("product", "", context);
    String version = h.a("version", "", context);

    if (h.e(version)) {
      return false;
    } else if ("Garoon".equals(product) && !LaunchHelper.isVersionLower(version, "4.0.0")) {
      return true;
    }

    return false;
  }
}
