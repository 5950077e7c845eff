/*
 * Holds the preference file names shared by the usage loggers and by UsageReportSender, which
 * builds its send lists from these fields. The fields are public, static and not final. The
 * loggers pass the same names as string literals, so a value changed here must also be changed in
 * the matching logger, or that logger's file is no longer sent.
 */
package com.cybozu.kunailite.prefs;

/**
 * 使用頻度をロングする
 */
public abstract class BaseUsageLog {
  /**
   * UsageReportSender copies these values into its arrays when its class is first loaded, so
   * assigning a new value to any field afterwards does not change which files it reads.
   */
  public static String personalSetting2LogName = "PersonalSettingUsageLog2";
  public static String widgetLogName = "WIDGET";
  public static String independenceAccessLogName = "IndependenceAccessLog";
  public static String scheduleAlarmName = "ScheduleAlarm";
  public static String connectionSettingNextBtnErrName = "ConnectionSettingStep3NextBtnErr";
  public static String accessLogName = "AccessLog";
  public static String scheduleSlotLogName = "ScheduleUsageSlotLog";
  public static String messageSlotLogName = "MessageUsageSlotLog";
  public static String mailSlotLogName = "MailUsageSlotLog";
  public static String workflowSlotLogName = "WorkflowUsageSlotLog";
  public static String notificationSlotLogName = "NotificationUsageSlotLog";
  public static String kunaiHelperLogName = "KUNAIHelperUsageLog";
  public static String connectionSettingLogName = "ConnectionSettingUsageLog";
  public static String scheduleListLogName = "ScheduleListUsageLog";
  public static String scheduleDetailLogName = "ScheduleDetailUsageLog";
  public static String scheduleEditLogName = "ScheduleEditUsageLog";
  public static String scheduleSearchLogName = "ScheduleSearchUsageLog";
  public static String messageListLogName = "MessageListUsageLog";
  public static String messageDetailLogName = "MessageDetailUsageLog";
  public static String messageEditLogName = "MessageEditUsageLog";
  public static String mailListLogName = "MailListUsageLog";
  public static String mailDetailLogName = "MailDetailUsageLog";
  public static String mailEditLogName = "MailEditUsageLog";
  public static String workflowLogName = "WorkflowUsageLog";
  public static String notificationLogName = "NotificationUsageLog";
  public static String usersLogName = "UsersUsageLog";
  public static String usersDetailLogName = "UsersDetailUsageLog";
  public static String facilitiesLogName = "FacilitiesUsageLog";
  public static String slideMenuLogName ="SlideMenuUsageLog";
  public static String kunaiOnlyAppLogName="KUNAIOnlyAppUsageLog";
  public static String personalSetting1LogName="PersonalSettingUsageLog1";
}
