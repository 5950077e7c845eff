/*
 * Sends a usage report to a configurable URL as a background job. onStartCommand copies the access
 * URL and test mode from a report.set intent into ReportServiceConfig and saves them. When
 * ReportStatus says a report is due, onHandleWork builds a GET URL of device, app and product
 * parameters and opens it, counting HTTP 200 as success. It then records the outcome and the run
 * time in ReportStatus.
 */
package com.cybozu.kunailite.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.JobIntentService;

import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Class for Reporting.
 */
public class ReportService extends JobIntentService {

  private ReportServiceConfig reportSettings;
  private ReportStatus reportState;


  /**
   * Start service.
   * @param ctx Context
   * @param work Work
   */
  public static void enqueueWork(Context ctx, Intent work) {
    // JobIntentService needs the same job id on every enqueue for one service class, so this id
    // must not change between calls.
    JobIntentService.enqueueWork(ctx, ReportService.class, 101110, work);
  }

  @Override
  public void onCreate() {
    // Both fields are set here, before onStartCommand or onHandleWork can run.
    reportSettings = new ReportServiceConfig(this, null);
    reportState = ReportStatus.getInstance(this);
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      if (intent.getAction() != null) {
        // Only this action changes the settings, and the match ignores case; other intents go
        // straight to the base class.
        if (intent.getAction().equalsIgnoreCase("com.cybozu.kunailite.report.set")) {
          String accessUrl = intent.getStringExtra("accessurl");
          reportSettings.testMode = intent.getBooleanExtra("isTestMode", false);
          // When h.e reports true for the URL, the previous accessUrl is kept. Otherwise a
          // trailing ? is ensured so parameters can be appended directly, e.g. x/r becomes x/r?.
          if (!androidx.core.app.h.e(accessUrl)) {
            if (!accessUrl.endsWith("?")) {
              accessUrl = accessUrl + "?";
            }
            reportSettings.accessUrl = accessUrl;
          }
          // The config is saved even when only the test flag changed.
          ReportServiceConfig.save(reportSettings);
        }
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleWork(Intent intent) {
    // Returns without touching the status when none was loaded or no report is due, so lastRuntime
    // only changes on runs that were due.
    if (reportState == null || !ReportStatus.isReportDue(reportState)) {
      return;
    }

    // This stays false unless a 200 arrives, so missing settings, network errors and other replies
    // all record a failure.
    boolean reportSucceeded = false;
    HttpURLConnection httpConn = null;

    try {
      URL url = buildReportUrl();
      if (url != null) {
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setRequestProperty("Connection", "Keep-Alive");
        httpConn.connect();

        int responseCode = httpConn.getResponseCode();
        // Only exactly 200 counts; redirects and other 2xx codes are failures.
        if (responseCode == HttpURLConnection.HTTP_OK) {
          reportSucceeded = true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();

    } finally {
      if (httpConn != null) {
        try {
          httpConn.disconnect();
        } catch (Throwable tt) {
        }
      }
    }

    // The outcome is recorded on every due run, and updateForeground receives true when it failed.
    reportState.isSuccess = reportSucceeded;
    reportState.lastRuntime = System.currentTimeMillis();
    reportState.updateForeground(!reportSucceeded);
    reportState.save(this);
  }

  /**
   * Returns null when no user settings are stored. Otherwise it appends the parameters to the
   * saved access URL, which onStartCommand makes end in ?.
   */
  private URL buildReportUrl() throws MalformedURLException {

    ScheduleItem scheduleItem = KunaiCommonUtil.loadUserSettings(this);
    if (scheduleItem == null) {
      return null; //Data Not Found!
    }

    AppInfo appInfo = AppInfo.getInstance(this);

    String rootUrl = ReportServiceConfig.getAccessUrl(reportSettings);

    String osType = "Android";
    // Free-text values are URL-encoded; the numeric values and the fixed os type need no encoding.
    String osVersion = URLEncoder.encode(Build.VERSION.RELEASE);
    String deviceType = URLEncoder.encode(Build.MODEL);
    String appVersion = URLEncoder.encode(appInfo.getVersionName());
    SharedPreferences loginInfo =
      getSharedPreferences("kunai_login_info",
        MODE_PRIVATE);
    // -1 stands for a connection type that was never stored.
    int connectionType = loginInfo.getInt("connection_new_type", -1);
    int receiveType = scheduleItem.getColor();
    int certFlg = androidx.core.app.h.a("PROFILE_IS_CLIENT_CERT", 0, this);

    String productName = getSharedPreferences("kunai_system_setting", MODE_PRIVATE)
      .getString("product", "");
    String productVersion = getSharedPreferences("kunai_system_setting", MODE_PRIVATE)
      .getString("version", "");
    productName = URLEncoder.encode(productName);
    productVersion = URLEncoder.encode(productVersion);
    String deliverId = URLEncoder.encode(appInfo.getInfoHash());

    // Parameters are joined with &, and the last one has none after it, e.g.
    // ?ot=Android&ov=13&d=...&i=<hash>.
    StringBuilder paramsBuilder =
      new StringBuilder(String.valueOf(rootUrl));
    // target param
    paramsBuilder.append("ot=").append(osType).append("&");
    paramsBuilder.append("ov=").append(osVersion).append("&");
    paramsBuilder.append("d=").append(deviceType).append("&");
    paramsBuilder.append("kv=").append(appVersion).append("&");
    paramsBuilder.append("ks=").append(connectionType).append("&");
    paramsBuilder.append("kb=").append(receiveType).append("&");
    paramsBuilder.append("kc=").append(certFlg).append("&");
    paramsBuilder.append("kl=").append("0").append("&");
    paramsBuilder.append("pt=").append(productName).append("&");
    paramsBuilder.append("pv=").append(productVersion).append("&");
    paramsBuilder.append("i=").append(deliverId);

    return new URL(paramsBuilder.toString());
  }
}
