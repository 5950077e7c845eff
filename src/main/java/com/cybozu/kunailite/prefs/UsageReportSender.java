/*
 * Gathers device, connection and personal-setting facts into the usage preference files, then
 * sends the stored entries to Firebase Analytics and clears those files, at most once per elapsed
 * day. sendUsageReport first checks the time stamp kept in "FABRIC_DBSP", then writes through
 * AccessLogger, IndependenceAccessLogger and the two personal-setting loggers, so those values go
 * out in the same call. Files in usageLogNames are sent as one parameterless event per key; files
 * in eventLogNames are sent as one event per file carrying all its pairs.
 */
package com.cybozu.kunailite.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.cybozu.kunailite.address.contactsync.SyncSettings;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.module.ModuleType;
import com.cybozu.kunailite.common.bean.AppInfo;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.log.LoggerConfig;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.workflow.model.PetitionSummary;
import com.cybozu.kunailite.sync.workflow.WorkflowRepository;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URLEncoder;
import java.util.List;

/**
 * 使用頻度を送信する
 */
public class UsageReportSender extends BaseUsageLog {

  private static UsageReportSender instance;

  /**
   * Files whose keys alone are sent: each key becomes an event name and the stored values are
   * dropped.
   */
  private static String[] usageLogNames = { independenceAccessLogName, scheduleSlotLogName,
      messageSlotLogName, mailSlotLogName, workflowSlotLogName, notificationSlotLogName,
      kunaiHelperLogName, connectionSettingLogName, scheduleListLogName, scheduleDetailLogName,
      scheduleEditLogName, scheduleSearchLogName, messageListLogName, messageDetailLogName,
      messageEditLogName, mailListLogName, mailDetailLogName, mailEditLogName, workflowLogName,
      notificationLogName, usersLogName, usersDetailLogName, facilitiesLogName, slideMenuLogName,
      kunaiOnlyAppLogName, personalSetting1LogName, personalSetting2LogName, widgetLogName };

  /**
   * Files sent whole: the file name becomes the event name and every key/value pair becomes a
   * string parameter.
   */
  private static String[] eventLogNames = { accessLogName,connectionSettingNextBtnErrName, scheduleAlarmName};

  /**
   * インスタンス取得.
   * @return インスタンス
   */
  public static synchronized UsageReportSender getInstance() {
    if (instance == null) {
      instance = new UsageReportSender();
    }
    return instance;
  }

  /**
   * 使用頻度を送信する
   * @param context context
   */
  public void  sendUsageReport(Context context) {

    // A null context ends the call without sending or touching the send time.
    if (context == null) {
      return;
    }
    Context aContext = context;

    SharedPreferences sharedPreffab = aContext.getSharedPreferences("FABRIC_DBSP", Context.MODE_PRIVATE);

    // 0 means no report has been stored yet, which the check below treats as due.
    long lastSendedTime = sharedPreffab.getLong("FABRIC_SENDED_TIME", 0);
    long currentTime = System.currentTimeMillis();

    long elapsedTimeMsec = currentTime - lastSendedTime;
    // Integer division turns the gap into whole days: 30 hours gives 108000000 / 86400000 = 1, so
    // a report is due; 23 hours gives 0 and the call returns. A clock set back makes the gap zero
    // or negative, which also returns.
    elapsedTimeMsec /= (24 * 60 * 60 * 1000);
    boolean reportable = (lastSendedTime == 0 || elapsedTimeMsec > 0);

    if (!reportable)
      return;

    AppInfo appInfo = AppInfo.getInstance(aContext);

    // Build values are URL-encoded before storing, so a space in the model name is stored as "+".
    AccessLogger.getInstance().record("OSVersion",URLEncoder.encode(Build.VERSION.RELEASE),context);
    AccessLogger.getInstance().record("deviceType",URLEncoder.encode(Build.MODEL),context);
    AccessLogger.getInstance().record("KUNAIVersion",URLEncoder.encode(appInfo.getVersionName()),context);

    SharedPreferences sp = context.getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE);
    // A missing connection type stays -1 and is stored as "-1".
    int connectionType = sp.getInt("connection_new_type", -1);

    AccessLogger.getInstance().record("connectionType ",String.valueOf(connectionType),context);

    // When the user settings load returns null no basic auth entry is written; otherwise it is
    // true only when getColor() equals 1.
    if(KunaiCommonUtil.loadUserSettings(context)!=null){
      boolean isBasicUse = KunaiCommonUtil.loadUserSettings(context).getColor() == 1;
      IndependenceAccessLogger.getInstance().record("AccessLogBasicAuth",String.valueOf(isBasicUse),context);
    }

    IndependenceAccessLogger.getInstance().record("AccessLogClientCertificate",String.valueOf(androidx.core.app.h.a("PROFILE_IS_CLIENT_CERT", 0,context)),context);
    IndependenceAccessLogger.getInstance().record("AccessLogCybozuLive",String.valueOf(0),context);

    SharedPreferences spKunaiLogin = context.getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE);
    int kunaiMode = spKunaiLogin.getInt("init", 0);
    // Init values map to mode codes: anything below 2, including the default 0, gives "1", 2 gives
    // "3", and 3 or more give "2".
    String kunaiModeValue = kunaiMode < 2 ? "1" : kunaiMode == 2 ? "3" : "2";
    AccessLogger.getInstance().record("KUNAIMode", kunaiModeValue, context);

    // An unset product is stored as an empty string; the same encoded value is reused for the
    // cloud entry below.
    String prodcut = URLEncoder.encode(aContext
        .getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE)
        .getString("product", ""));


    AccessLogger.getInstance().record("productType",prodcut,context);

    // クラウド接続の場合
    if(connectionType==4) {
      AccessLogger.getInstance().record("cloudProductType", prodcut, context);
    }

    AccessLogger.getInstance().record(
        "productVersion",
        URLEncoder.encode(aContext
            .getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE)
            .getString("version", "")),context);

    IndependenceAccessLogger.getInstance().record(
        "AccessLogHttps",
        URLEncoder.encode((androidx.core.app.h.a("kunai_login_info_temp", "directUrl", "", aContext)
            .startsWith("https")) ? "1" : "0"),aContext);

    SharedPreferences spKS = aContext.getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE);

    // A missing period (-1) or any value of zero or less counts as auto-sync off.
    boolean isPeriodOff = spKS.getLong("profilePeriodTime", -1) <= 0;
    PersonalSetting1UsageLogger.getInstance().record("PersonalSettingAutoSyncSetting",isPeriodOff ? "off" : "on",context);

    PersonalSetting1UsageLogger.getInstance().record("PersonalSettingInlineSetting",spKS.getBoolean("auto_download", false) ? "on" : "off",context);
    PersonalSetting1UsageLogger.getInstance().record("PersonalSettingLogSetting",LoggerConfig.isEnabled(context) ? "on" : "off",context);

    SyncSettings settings = SyncSettings.getInstance(aContext);

    PersonalSetting1UsageLogger.getInstance().record("PersonalSettingAddressBookSetting",settings.isSyncAddress() ? "on" : "off",context);
    PersonalSetting1UsageLogger.getInstance().record("PersonalSettingAddressUserListSetting",settings.isSyncUserData() ? "on" : "off",context);

    // A KunaiException raised in this block skips its remaining entries, including the workflow
    // ones, but the sending below still runs.
    try {

      boolean isWorkFlowActive = false;
      boolean isWorkFlowApproval = false;
      boolean isWorkFlowSetting = false;

      ModuleMenuStore moduleMenuStore = new ModuleMenuStore(aContext);
      List<ModuleInfo> moduleList = moduleMenuStore.getMenuItems();

      // Each menu key is stripped of its prefix and compared case-insensitively to the module type
      // names, while isActive uses the full key; an item matching no branch writes nothing, and a
      // module absent from the list gets no entries.
      for (ModuleInfo module : moduleList) {
        String modeuleId = ModuleInfo.stripPrefix(module.getKey());
        boolean isActive = moduleMenuStore.hasItem(module.getKey());
        if (modeuleId.equalsIgnoreCase(ModuleType.SPACE.name())) {
          PersonalSetting1UsageLogger.getInstance().record("PersonalSettingSpaceActivate",isActive ? "on" : "off",context);
        } else if (modeuleId.equalsIgnoreCase(ModuleType.REPORT.name())) {
          PersonalSetting1UsageLogger.getInstance().record("PersonalSettingMultiReportActivate",isActive ? "on" : "off",context);
        } else if (modeuleId.equalsIgnoreCase(ModuleType.BULLETIN.name())) {
          PersonalSetting1UsageLogger.getInstance().record("PersonalSettingBulletinActivate",isActive ? "on" : "off",context);
        } else if (modeuleId.equalsIgnoreCase(ModuleType.CUSTOMAPP.name())) {
          PersonalSetting1UsageLogger.getInstance().record("PersonalSettingCustomAppActivate",isActive ? "on" : "off",context);
        } else if (modeuleId.equalsIgnoreCase(ModuleType.MESSAGE.name())) {
          PersonalSetting2UsageLogger.getInstance().record("PersonalSettingMessageActivate",isActive ? "on" : "off",context);
          // Signature entries use three values: "-1" when the module is inactive, "0" when its
          // stored signature is empty or unset, and "1" otherwise.
          PersonalSetting2UsageLogger.getInstance().record("PersonalSettingMessageSignature", isActive ? (TextUtils.isEmpty(aContext.getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE).getString("messageFollowSignature", "")) ? "0" : "1") : "-1",context);
        } else if (modeuleId.equalsIgnoreCase(ModuleType.MAIL.name())) {
          PersonalSetting2UsageLogger.getInstance().record("PersonalSettingMailActivate",isActive ? "on" : "off",context);
          PersonalSetting2UsageLogger.getInstance().record("PersonalSettingMailSignature", isActive ? (TextUtils.isEmpty(aContext.getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE).getString("mailSign", "")) ? "0" : "1") : "-1",context);
          // "-1" when the module is inactive, otherwise on or off from isDisplay, which defaults
          // to off.
          PersonalSetting2UsageLogger.getInstance().record("PersonalSettingMailConfirm",!isActive ? "-1" : aContext.getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE).getBoolean("isDisplay", false) ? "on" : "off",context);
        } else if (modeuleId.equalsIgnoreCase(ModuleType.WORKFLOW.name())) {
          PersonalSetting2UsageLogger.getInstance().record("PersonalSettingWorkflowActivate",isActive ? "on" : "off",context);
          PersonalSetting2UsageLogger.getInstance().record("PersonalSettingWorkflowSignature", isActive ? (TextUtils.isEmpty(aContext.getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE).getString("workflowFollowSignature", "")) ? "0" : "1") : "-1",context);
          isWorkFlowActive = isActive;
        } else if (modeuleId.equalsIgnoreCase(ModuleType.SCHEDULE.name())) {
          PersonalSetting2UsageLogger.getInstance().record("PersonalSettingScheduleSignature", TextUtils.isEmpty(aContext.getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE).getString("followsSignature", "")) ? "0" : "1",context);
          // The stored period is negated: the default -5 is stored as "5".
          PersonalSetting2UsageLogger.getInstance().record("alarmValue", String.valueOf(-(aContext).getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE).getInt("scheduleAlarmPeriod", -5)),context);
        }
      }

      WorkflowRepository repository = new WorkflowRepository(aContext);

      // "-1" unless the workflow module was seen active in the loop above, else "1" or "0" from
      // isProxyModifyEnabled.
      PersonalSetting2UsageLogger.getInstance().record("PersonalSettingWorkflowProxy", isWorkFlowActive ? (repository.isProxyModifyEnabled() ? "1" : "0") : "-1",context);

      if (isWorkFlowActive && repository.isProxyModifyEnabled()) {
        List<PetitionSummary> proxies = repository.loadProxies();
        if (!KunaiCommonUtil.isCollectionEmpty(proxies)) {
          for (PetitionSummary summary : proxies) {
            // Index 1 sets isWorkFlowSetting and index 2 sets isWorkFlowApproval; other indexes
            // are ignored and repeats set the same flag again.
            switch (summary.getIndex()) {
              case 1:
                isWorkFlowSetting = true;
                break;
              case 2:
                isWorkFlowApproval = true;
                break;
              default:
                break;
            }
          }
        }
      }
      // Applicant is "1" when a proxy with index 2 was found and Approver is "1" when one with
      // index 1 was found; both are "-1" when workflow is inactive.
      PersonalSetting2UsageLogger.getInstance().record("PersonalSettingWorkflowApplicant", isWorkFlowActive ? (isWorkFlowApproval ? "1" : "0") : "-1",context);
      PersonalSetting2UsageLogger.getInstance().record("PersonalSettingWorkflowApprover", isWorkFlowActive ? (isWorkFlowSetting ? "1" : "0") : "-1",context);

    } catch (KunaiException e) {
      Logger.warning(e);
    }

    for (String entryName : usageLogNames) {
      SharedPreferences sharedPref = context.getSharedPreferences(entryName, Context.MODE_PRIVATE);
      // Files with no entries are skipped and left as they are.
      if (sharedPref == null || sharedPref.getAll() == null || sharedPref.getAll().isEmpty())
        continue;

      for (String key : sharedPref.getAll().keySet()) {
        // Only the key is sent, as an event name with no parameters; stored values from these
        // files are not sent.
        FirebaseAnalytics.getInstance(context).logEvent(key, null);
      }

      // Clearing after logging means the next report carries only entries recorded since this one.
      sharedPref.edit().clear().commit();
    }

    for (String entryName : eventLogNames) {
      Bundle params = new Bundle();
      // A new Bundle per file keeps one file's pairs out of the next file's event.
      SharedPreferences sharedPref = context.getSharedPreferences(entryName, Context.MODE_PRIVATE);
      if (sharedPref == null || sharedPref.getAll() == null || sharedPref.getAll().isEmpty())
        continue;

      for (String key : sharedPref.getAll().keySet()) {
        params.putString(key, sharedPref.getString(key, ""));
      }

      FirebaseAnalytics.getInstance(context).logEvent(entryName, params);
      sharedPref.edit().clear().commit();

    }

    // Written only after both send loops finish, so a call that throws before here keeps the old
    // time and the next call is again due.
    sharedPreffab.edit().putLong("FABRIC_SENDED_TIME", System.currentTimeMillis()).commit();
  }
  
}
