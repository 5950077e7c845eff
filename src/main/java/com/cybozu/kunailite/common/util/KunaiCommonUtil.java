/*
 * Static helpers shared across the app. They convert and format dates against the device's default
 * time zone and its raw offset, read and write login, system-setting and device-identity
 * preferences, build and show dialogs, and set view state. Several date helpers make a "UTC" value
 * by subtracting TimeZone's raw offset from a local instant, and parseLocalMillis adds it back, so
 * a value stored by one must be read by its counterpart. migrateLoginInfo and clearAllAppData run
 * fixed multi-step sequences across preference files, databases and app files. saveSystemSettings
 * notifies the static mListKylixFuc listener, when one is set, after it writes.
 */
package com.cybozu.kunailite.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.address.contactsync.SyncSettings;
import com.cybozu.kunailite.base.model.CookieStore;
import com.cybozu.kunailite.common.bean.CertificateSettings;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.constant.Granularity;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.dao.MessageRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.task.AutoDeleteScheduler;
import com.cybozu.kunailite.common.view.listener.ViewListener;
import com.cybozu.kunailite.mail.util.MailSyncFlagStore;
import com.cybozu.kunailite.widget.ScheduleListWidget;
import helper.ApiParameterWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

public class KunaiCommonUtil {
	/**
	 * Assigned from outside this class; saveSystemSettings checks it for null before calling
	 * onRedraw, so leaving it unset only skips the redraw.
	 */
	public static ViewListener mListKylixFuc;

	/**
	 * Replaces the view's whole background with a fresh rounded rectangle of radius 6, filled with
	 * the color resource resolved through the context.
	 */
	private static void setRoundCornerBackground(Context context, View view,
			int color) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(6);
		gradientDrawable.setColor(context.getResources().getColor(color));
		view.setBackgroundDrawable(gradientDrawable);
	}

	/**
	 * Gives the stored default when saveImei was never called. saveImei passes the same file and
	 * key to h.d.
	 */
	public static String getImei(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("kunai_mdm",
				Context.MODE_PRIVATE);
		return settings.getString("kunai_imei", "");
	}

	/**
	 * Same MDM preferences file as getImei, under the phone key that savePhone hands to h.d.
	 */
	public static String getPhone(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences("kunai_mdm",
				Context.MODE_PRIVATE);
		return settings.getString("kunai_phone", "");
	}

	/**
	 * Shifts now by the zone's raw offset, which leaves daylight saving out. In a +09:00 zone the
	 * raw offset is 32,400,000 ms, so the result is nine hours below currentTimeMillis.
	 */
	public static long getUtcNowMillis() {
		return System.currentTimeMillis() - getTimeZoneRawOffset();
	}

	/**
	 * Merges both temporary login files into the login-info file in one editor, commits, then
	 * reloads SettingsCache. Only after that does it rebuild CertificateSettings from selected
	 * temporary keys, so the mode and flag reads below already see the merged values.
	 */
	public static void migrateLoginInfo(Context ctx) {
		SharedPreferences tempLoginInfo = ctx.getSharedPreferences(
				"kunai_login_info_temp", Context.MODE_PRIVATE);
		SharedPreferences tempLoginInfoWsdl = ctx.getSharedPreferences(
				"kunai_login_info_wsdl_temp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = ctx.getSharedPreferences("kunai_login_info",
				Context.MODE_PRIVATE).edit();
		Map<String, ?> tempLoginInfoList = tempLoginInfo.getAll();
		// Both maps feed the same editor. A key present in both files therefore ends up with the
		// WSDL file's value, because it is put last.
		copyPrefsToEditor(tempLoginInfoList, editor);
		copyPrefsToEditor(tempLoginInfoWsdl.getAll(), editor);
		editor.commit();
		SettingsCache.reload(ctx);
		CertificateSettings certificateSettings = new CertificateSettings(ctx);
		// The certificate URL is only touched when the temporary login file carried the browser
		// URL key; otherwise CertificateSettings keeps what it already had.
		if (tempLoginInfoList.containsKey("URL_KUNAI_BROWSER")) {
			String url = androidx.core.app.h.a("kunai_login_info_temp", "URL_KUNAI_BROWSER", "", ctx);
			// Defaults of -1 make a missing mode skip the rewrite below, and a missing flag read
			// as false.
			int connectionMode = ctx.getSharedPreferences(
					"kunai_login_info", Context.MODE_PRIVATE).getInt(
					"connectionMode", -1);
			boolean isClientCert = ctx.getSharedPreferences(
					"kunai_login_info", Context.MODE_PRIVATE).getInt(
					"PROFILE_IS_CLIENT_CERT", -1) == 1;
			boolean mdmCheck = ctx.getSharedPreferences(
					"kunai_login_info", Context.MODE_PRIVATE).getInt(
					"is_mdm_checked", -1) == 1;
			// Only connection modes 1 and 2 pass the URL through h.a with the two flags; any other
			// mode stores the value exactly as read.
			if (connectionMode == 1 || connectionMode == 2) {
				url = androidx.core.app.h.a(url,
						isClientCert, mdmCheck);
			}
			certificateSettings.setUrl(url);
		}
		// The path starts from the display value and falls back to the PFX value when h.e is true
		// for it. It is then overwritten by the PFX value whenever that is non-null and h.e is
		// false for it, so the PFX entry wins in that case.
		if (tempLoginInfoList.containsKey("PROFILE_PFX_FILE_PATH_DISPLAY")
				|| tempLoginInfoList.containsKey("PROFILE_PFX_FILE")) {
			Object pfxDisplay = androidx.core.app.h.a("kunai_login_info_temp", "PROFILE_PFX_FILE_PATH_DISPLAY", "",
					ctx);
			Object pfx = androidx.core.app.h.a("kunai_login_info_temp", "PROFILE_PFX_FILE", "", ctx);
			String tempPath = pfxDisplay == null ? "" : pfxDisplay.toString();
			if (androidx.core.app.h.e(tempPath)) {
				tempPath = pfx == null ? "" : pfx.toString();
			}
			certificateSettings
					.setCertificateFile(tempPath);
			if (pfx != null && !androidx.core.app.h.e(pfx.toString())) {
				certificateSettings
						.setCertificateFile(pfx.toString());
			}
		}
		// The password is copied only when its key exists in the temporary file. The value is cast
		// to String, so a non-string result from h.a would throw ClassCastException.
		if (tempLoginInfoList.containsKey("PROFILE_PFX_PASSWORD")) {
			certificateSettings.setCertificatePassword((String) androidx.core.app.h.a("kunai_login_info_temp", "PROFILE_PFX_PASSWORD", "", ctx));
		}
		// Saved even when none of the certificate keys were present, which writes back whatever
		// state the new CertificateSettings loaded.
		certificateSettings.save(ctx);
	}

	/**
	 * Shown before it is returned and cancelable with Back. Callers keep the reference so that
	 * dismissDialog can close it.
	 */
	public static ProgressDialog showLoadingDialog(Context context) {
		ProgressDialog progressDialog;
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("");
		progressDialog.setMessage(context.getText(R.string.loading_title));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Moves to the locale's first weekday within the current week and zeroes hours, minutes and
	 * seconds. setToDayStart leaves MILLISECOND untouched, so the result carries the current
	 * millisecond.
	 */
	public static long getStartOfWeekMillis() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		setToDayStart(cal);
		return cal.getTimeInMillis();
	}

	/**
	 * Exact ID match: other zone IDs with the same +09:00 offset return false.
	 */
	public static boolean isTokyoTimeZone() {
		return TimeZone.getDefault().getID().equals("Asia/Tokyo");
	}

	public static boolean isEnglishLocale() {
		Locale locale = Locale.getDefault();
		if ("en".equals(locale.getLanguage())) {
			return true;
		}
		return false;
	}

	/**
	 * Compares date-with-weekday strings built by the same formatter. An instant on today's local
	 * date yields only "HH:mm", such as 14:05; any other day yields the dated string.
	 */
	public static String formatDateOrTime(long millis) {
		final String format = "yyyy-MM-dd(E)";
		String nowString = createDateFormat(format).format(new Date());
		String targetString = formatDateMillis(millis, format);
		if (nowString.equals(targetString)) {
			return formatDateMillis(millis, "HH:mm");
		} else {
			return targetString;
		}
	}

	/**
	 * Local midnight minus the raw offset; isPreferenceStale and getPeriodStartMillis both start
	 * from this value.
	 */
	public static long getTodayStartUtcMillis() {
		return getTodayMidnightMillis() - getTimeZoneRawOffset();
	}

	/**
	 * Returns null unless the login file has a login_name. Otherwise it copies login and
	 * system-setting values into ScheduleItem setters whose names do not match the stored keys.
	 * saveSystemSettings relies on the same pairing, for example getStartHour with
	 * syncSchedulePeriod and getEndHour with scheduleAlarmPeriod.
	 */
	public static ScheduleItem loadUserSettings(Context ctx) {
		SharedPreferences settingsPrefs = ctx.getSharedPreferences(
				"kunai_system_setting", Context.MODE_PRIVATE);
		SharedPreferences loginPrefs = ctx.getSharedPreferences(
				"kunai_login_info", Context.MODE_PRIVATE);
		ScheduleItem item = null;
		if (loginPrefs.contains("login_name")) {
			item = new ScheduleItem();
			item.setCategory((String) androidx.core.app.h.a("kunai_login_info", "userName", "", ctx));
			// The connection mode is kept in repeatCount, and the branch below reads it back from
			// there to choose the URL key.
			item.setRepeatCount(loginPrefs.getInt("connectionMode", 0));
			// connection mode 0 is a direct connection
			if (item.getRepeatCount() == 0) {
				item.setParentId((String) androidx.core.app.h.a("kunai_login_info", "directUrl", "", ctx));
			} else {
				item.setParentId((String) androidx.core.app.h.a("kunai_login_info", "remoteUrl", "", ctx));
			}
			// Besides the mode-chosen URL in parentId, the remote URL always goes to organizer and
			// the direct URL to attendees.
			item.setOrganizer((String) androidx.core.app.h.a(
					"kunai_login_info", "remoteUrl", "", ctx));
			item.setAttendees((String) androidx.core.app.h.a(
					"kunai_login_info", "directUrl", "", ctx));
			androidx.core.app.h.a("kunai_login_info",
					"remoteUrl", "", ctx);
			item.setColor(loginPrefs.getInt("isBasicAuth", 0));
			item.setPath((String) androidx.core.app.h.a("kunai_login_info",
					"login_name", "", ctx));
			item.setOwnerName((String) androidx.core.app.h.a("kunai_login_info",
					"password", "", ctx));
			item.setSubject((String) androidx.core.app.h.a("kunai_login_info",
					"authUser", "", ctx));
			item.setLocation((String) androidx.core.app.h.a("kunai_login_info",
					"authPassword", "", ctx));
			item.setSchemaVersion(loginPrefs.getInt("isSelfAuth", 1));
			item.setRepeatRule(loginPrefs.getString("userId", ""));
			item.setRecurrence(loginPrefs.getString("apiversion", ""));
			item.setOwner((String) androidx.core.app.h.a("kunai_login_info",
					"BaseService", "", ctx));
			item.setStartTime((String) androidx.core.app.h.a(
					"kunai_login_info", "MessageService", "", ctx));
			item.setEndTime((String) androidx.core.app.h.a("kunai_login_info",
					"MailService", "", ctx));
			item.setFolderName((String) androidx.core.app.h.a(
					"kunai_login_info", "UtilService", "", ctx));
			item.setAuthor((String) androidx.core.app.h.a("kunai_login_info",
					"AddressService", "", ctx));
			item.setModifiedBy((String) androidx.core.app.h.a(
					"kunai_login_info", "ReportService", "", ctx));
			item.setCreatedAt((String) androidx.core.app.h.a(
					"kunai_login_info", "StarService", "", ctx));
			item.setThumbnail((String) androidx.core.app.h.a(
					"kunai_login_info", "CybozuWebSrvService", "", ctx));
			item.setTitle((String) androidx.core.app.h.a("kunai_login_info",
					"ScheduleService", "", ctx));
			item.setDescription((String) androidx.core.app.h.a(
					"kunai_login_info", "NotificationService", "", ctx));
			item.setTag((String) androidx.core.app.h.a("kunai_login_info",
					"CabinetService", "", ctx));
			item.setVersion((String) androidx.core.app.h.a(
					"kunai_login_info", "WorkflowService", "", ctx));
			item.setHash((String) androidx.core.app.h.a("kunai_login_info",
					"AdminService", "", ctx));
			// Period defaults are -7 for schedule, workflow and message, -5 for the alarm and -1
			// for mail. getSyncPeriod and saveSystemSettings assume the same -7 and -5.
			item.setCreatedTime(settingsPrefs.getLong("profilePeriodTime", 30));
			item.setSortOrder(settingsPrefs.getInt("isForbid", 0));
			item.setUpdatedTime(settingsPrefs.getLong("forbidStartTime", 0));
			item.setExpireTime(settingsPrefs.getLong("forbidEndTime", 0));
			item.setVisible(settingsPrefs.getBoolean("isAutoSyncExclusivelyViaWiFi",
					false));
			item.setAttachmentCount(settingsPrefs.getInt("isGlobal", 0));
			item.setStartHour(settingsPrefs.getInt("syncSchedulePeriod", -7));
			item.setEndHour(settingsPrefs.getInt("scheduleAlarmPeriod", -5));
			item.setStatus(settingsPrefs.getInt("syncWorkFlowPeriod", -7));
			item.setRepeatType(settingsPrefs.getInt("syncMailPeriod", -1));
			item.setDeleted(settingsPrefs.getBoolean("isDisplay", true));
			item.setNote(settingsPrefs.getString("mailSign", ""));
			item.setStartMinute(settingsPrefs.getInt("syncMessagePeriod", -7));
			item.setContentType(settingsPrefs.getString("followsSignature", ""));
			item.setRemark(settingsPrefs.getString("downloadPath", "kunai"));
			item.setDetail(settingsPrefs.getString("messageFollowSignature", ""));
			item.setExtra(settingsPrefs.getString("workflowFollowSignature", ""));
			settingsPrefs.getInt("isSyncAtStartTime", 0);
			item.setMemo(settingsPrefs.getString("location", "Tokyo"));
			item.setChecked(settingsPrefs.getBoolean("location_gps", false));
			item.setCompleted(settingsPrefs.getBoolean("isCompress", false));
			// Device identity comes from the MDM file and Build; it is not stored in either
			// preference file read above.
			item.setSharedWith(getPhone(ctx));
			item.setLabel(getImei(ctx));
			item.setState(Build.VERSION.RELEASE);
			item.setLink(Build.MODEL);
		}
		return item;
	}

	/**
	 * Long.parseLong throws NumberFormatException for non-numeric text. The instant is moved to
	 * its local day start, one calendar year is added, and the raw offset is subtracted, matching
	 * getTodayStartUtcMillis's shift.
	 */
	public static long getOneYearLaterMillis(String value) {
		long millis = Long.parseLong(value);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		setToDayStart(calendar);
		calendar.add(Calendar.YEAR, 1);
		return calendar.getTimeInMillis() - getTimeZoneRawOffset();
	}

	/**
	 * Compares only the year, month and day fields, in the default zone, and ignores the time of
	 * day. It returns 1, -1 or 0; a null argument throws NullPointerException.
	 */
	public static int compareDates(Date date, Date date1) {
		if (date.getYear() > date1.getYear()) {
			return 1;
		} else if (date.getYear() < date1.getYear()) {
			return -1;
		} else {
			if (date.getMonth() > date1.getMonth()) {
				return 1;
			} else if (date.getMonth() < date1.getMonth()) {
				return -1;
			} else {
				if (date.getDate() > date1.getDate()) {
					return 1;
				} else if (date.getDate() < date1.getDate()) {
					return -1;
				} else {
					return 0;
				}
			}
		}
	}

	public static String getTimeZoneId() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * Besides testing, moveToFirst leaves a non-empty cursor on its first row, so callers can read
	 * that row without moving again.
	 */
	public static boolean isCursorEmpty(Cursor cursor) {
		return (cursor == null || !cursor.moveToFirst());
	}

	/**
	 * Passes the MDM file name, IMEI key and value to h.d; getImei reads the same file and key.
	 */
	public static void saveImei(Context ctx, String imei) {
		androidx.core.app.h.d("kunai_mdm", "kunai_imei", imei,
				ctx);
	}

	/**
	 * Subtracts the raw offset, then formats in the default zone. With +09:00, an instant that is
	 * 18:00 local prints as 09:00.
	 */
	public static String formatWithOffset(long millis, String format) {
		long beforeOffset = millis - getTimeZoneRawOffset();
		return createDateFormat(format).format(Long.valueOf(beforeOffset));
	}

	public static void savePhone(Context ctx, String phone) {
		androidx.core.app.h.d("kunai_mdm", "kunai_phone", phone, ctx);
	}

	/**
	 * Colors follow one scheme: the add, delete, join and modify colors each mark several action
	 * groups. A type not listed, or null, only gets the transparent red background and keeps
	 * whatever text the view already had.
	 */
	public static void setPendingActionLabel(Context context, ActionType type,
			TextView mailItemActionText) {
		if (ActionType.ScheduleAdd == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_add);
			mailItemActionText.setText(R.string.pending_action_schedule_add);
		} else if (ActionType.ScheduleDeleteRepeatAfter == type
				|| ActionType.ScheduleDeleteRepeatAll == type
				|| ActionType.ScheduleDeleteRepeatThis == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_delete);
			mailItemActionText
					.setText(R.string.pending_action_schedule_delete_repeat);
		} else if (ActionType.ScheduleDelete == type
				|| ActionType.ScheduleDeleteTemporaray == type
				|| ActionType.ScheduleDetermineTemporaray == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_delete);
			mailItemActionText.setText(R.string.pending_action_schedule_delete);
		} else if (ActionType.ScheduleFollowAdd == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_add);
			mailItemActionText
					.setText(R.string.pending_action_schedule_follow_add);
		} else if (ActionType.ScheduleFollowDelete == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_delete);
			mailItemActionText
					.setText(R.string.pending_action_schedule_follow_delete);
		} else if (ActionType.ScheduleJoin == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_join);
			mailItemActionText.setText(R.string.pending_action_schedule_join);
		} else if (ActionType.ScheduleJoinRepeatAfter == type
				|| ActionType.ScheduleJoinRepeatAll == type
				|| ActionType.ScheduleJoinRepeatThis == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_join);
			mailItemActionText
					.setText(R.string.pending_action_schedule_join_repeat);
		} else if (ActionType.ScheduleModify == type
				|| ActionType.ScheduleModifyRepeatAfter == type
				|| ActionType.ScheduleModifyRepeatAll == type
				|| ActionType.ScheduleModifyRepeatThis == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_modify);
			mailItemActionText.setText(R.string.pending_action_schedule_modify);
		} else if (ActionType.ScheduleOut == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_delete);
			mailItemActionText.setText(R.string.pending_action_schedule_out);
		} else if (ActionType.ScheduleOutRepeatAfter == type
				|| ActionType.ScheduleOutRepeatAll == type
				|| ActionType.ScheduleOutRepeatThis == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_delete);
			mailItemActionText
					.setText(R.string.pending_action_schedule_out_repeat);
		} else if (ActionType.MessageAddFollow == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_add);
			mailItemActionText
					.setText(R.string.pending_action_message_add_follow);
		} else if (ActionType.MessageConfirmMessage == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_join);
			mailItemActionText
					.setText(R.string.pending_action_message_confirm_message);
		} else if (ActionType.MessageDeleteFollow == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_delete);
			mailItemActionText
					.setText(R.string.pending_action_message_delete_follow);
		} else if (ActionType.MessageModifyDrart == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_modify);
			mailItemActionText
					.setText(R.string.pending_action_message_modify_draft);
		} else if (ActionType.MessageModifyMessage == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_modify);
			mailItemActionText
					.setText(R.string.pending_action_message_modify_message);
		} else if (ActionType.MessageSendMessage == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_add);
			mailItemActionText
					.setText(R.string.pending_action_message_send_message);
		} else if (ActionType.MessageSendMessageDraft == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_modify);
			mailItemActionText
					.setText(R.string.pending_action_message_send_message_draft);
		} else if (ActionType.WorkflowAcknowledgePetition == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_join);
			mailItemActionText.setText(R.string.pending_action_workflow_acknowledge);
		} else if (ActionType.WorkflowApprovePetition == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_add);
			mailItemActionText.setText(R.string.pending_action_workflow_approve);
		} else if (ActionType.WorkflowCancelPetition == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_delete);
			mailItemActionText.setText(R.string.pending_action_workflow_cancel);
		} else if (ActionType.WorkflowRejectPetition == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_delete);
			mailItemActionText.setText(R.string.pending_action_workflow_reject);
		} else if (ActionType.WorkflowSendBackPetition == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_join);
			mailItemActionText.setText(R.string.pending_action_workflow_sendback);
		} else if (ActionType.WorkflowWithdrawPetition == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_modify);
			mailItemActionText
					.setText(R.string.pending_action_workflow_withdraw);
		} else if (ActionType.MailConfirmMessage == type
				|| ActionType.MailIgnoreConfirmingMessage == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_add);
			mailItemActionText
					.setText(R.string.pending_action_mail_confirm_message);
		} else if (ActionType.MailRemove == type
				|| ActionType.MailBatchRemove == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_delete);
			mailItemActionText.setText(R.string.pending_action_mail_remove);
		} else if (ActionType.MailMove == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_modify);
			mailItemActionText.setText(R.string.pending_action_mail_move);
		} else if (ActionType.MailRestore == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_modify);
			mailItemActionText.setText(R.string.pending_action_mail_restore);
		} else if (ActionType.MailSend == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_add);
			mailItemActionText.setText(R.string.pending_action_mail_send);
		} else if (ActionType.MailSendDraft == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_add);
			mailItemActionText.setText(R.string.pending_action_mail_send_draft);
		} else if (ActionType.MailReply == type
				|| ActionType.MailReplyAll == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_add);
			mailItemActionText.setText(R.string.pending_action_mail_reply);
		} else if (ActionType.MailForward == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_add);
			mailItemActionText.setText(R.string.pending_action_mail_forward);
		} else if (ActionType.MailSaveDraft == type
				|| ActionType.MailModifyDraft == type) {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.sync_type_join);
			mailItemActionText.setText(R.string.pending_action_mail_save_draft);
		} else {
			setRoundCornerBackground(context, mailItemActionText,
					R.color.transparent_error_bg_red);
		}
	}

	/**
	 * Only a positive button is added. With a null listener, as showKunaiException passes, tapping
	 * it just dismisses the dialog.
	 */
	public static void showConfirmDialog(Context context, String message,
			String title, DialogInterface.OnClickListener btnListener) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.common_dialog_attention)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(context.getString(R.string.yes), btnListener);
		alertDialog.create().show();
	}

	/**
	 * Parses in the default zone and returns 0 on any failure after logging it. A real epoch-zero
	 * date cannot be told apart from a failure.
	 */
	public static long parseDateToMillis(String dateStr, String dateFormat) {
		SimpleDateFormat sdf = createDateFormat(dateFormat);
		long millis = 0;
		try {
			Date date = sdf.parse(dateStr);
			millis = date.getTime();
		} catch (Exception ex) {
			Logger.warning(ex);
		}
		return millis;
	}

	/**
	 * The value is formatted as-is in the UTC zone, with no raw-offset shift.
	 */
	public static String formatUtc(long millis, String format) {
		return createTimeZoneFormat("UTC", format).format(Long.valueOf(millis));
	}

	public static void showAlertDialog(Context context, String title,
			String content, DialogInterface.OnClickListener btnListener) {
		buildYesNoDialog(context, title, content, btnListener).show();
	}

	/**
	 * Every value below 10 gets the "0" prefix, negatives included; 7 gets it, 12 does not.
	 */
	public static String padTwoDigits(int value) {
		String prefix = (value < 10) ? "0" : "";
		return ApiParameterWriter.concatNumber(prefix, value);
	}

	public static void setVisibleOrGone(View view, boolean visible) {
		int flag = visible ? View.VISIBLE : View.GONE;
		view.setVisibility(flag);
	}

	/**
	 * Rolls to the next whole hour: 14:25 gives 15:00, and 23:40 gives 00:00 of the following day,
	 * shown only as the time.
	 */
	public static String formatNextHour(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return formatDateMillis(calendar.getTimeInMillis(), "HH:mm");
	}

	/**
	 * Passes today's shifted midnight to h.a under the given key. isPreferenceStale reads that key
	 * as a long from the same file and compares it with a fresh getTodayStartUtcMillis.
	 */
	public static void saveLastSyncTime(String key, Context ctx) {
		androidx.core.app.h.a("kunai_preferences", key,
				getTodayStartUtcMillis(), ctx);
	}

	/**
	 * Truncates to the local day start, then adds calendar months. Calendar clamps the day, so the
	 * 31st plus one month lands on the last day of a shorter month.
	 */
	public static long addMonthsToMillis(int months, long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		setToDayStart(cal);
		cal.add(Calendar.MONTH, months);
		return cal.getTimeInMillis();
	}

	/**
	 * Zone selection goes through getTimeZoneByName. An unrecognized ID gives GMT, as
	 * TimeZone.getTimeZone does, rather than an error.
	 */
	public static SimpleDateFormat createTimeZoneFormat(String timeZoneName,
			String format) {
		SimpleDateFormat sdf = createDateFormat(format);
		TimeZone utcTimeZone = getTimeZoneByName(timeZoneName);
		sdf.setTimeZone(utcTimeZone);
		return sdf;
	}

	/**
	 * MILLISECOND is left as it was, unlike getStartOfDayMillis, so results built on this keep the
	 * calendar's current millisecond.
	 */
	private static void setToDayStart(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
	}

	/**
	 * A Sunday is never moved. Otherwise a Sunday-first calendar steps back to Sunday (Wednesday,
	 * 4, adds 1-4 = -3), while a Monday-first calendar steps forward to the next Sunday (Wednesday
	 * adds 8-4 = 4). Calendars with any other first day are left unchanged.
	 */
	public static void setToWeekStart(Calendar calendar) {
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek != Calendar.SUNDAY) {
			int firstDay = calendar.getFirstDayOfWeek();
			if (firstDay == Calendar.SUNDAY) {
				calendar.add(Calendar.DAY_OF_WEEK, 1 - dayOfWeek);
			} else if (firstDay == Calendar.MONDAY) {
				calendar.add(Calendar.DAY_OF_WEEK, 8 - dayOfWeek);
			}
		}
	}

	/**
	 * Moves forward to the last day of the calendar's week, the day before its next first day of
	 * week (Sunday for a Monday-first calendar). The time of day is left unchanged.
	 */
	public static void setToWeekEnd(Calendar calendar) {
		// For a Monday-first calendar, (2+5)%7+1 = 1 (Sunday); for a Sunday-first one, (1+5)%7+1 =
		// 7 (Saturday). From a Wednesday (4) with Monday first it adds (1-4+7)%7 = 4 days, and on
		// the last day itself it adds 0.
		int lastDay = (calendar.getFirstDayOfWeek() + 5) % 7 + 1;
		calendar.add(Calendar.DAY_OF_MONTH, (lastDay - calendar.get(Calendar.DAY_OF_WEEK) + 7) % 7);
	}

	/**
	 * Returns null when dateString does not parse with format1; the exception is only logged.
	 */
	public static String convertDateFormat(String dateString, String format1,
			String format2) {
		SimpleDateFormat sdf = createDateFormat(format1);
		String str = null;
		try {
			Date date = sdf.parse(dateString);
			str = createDateFormat(format2).format(date);
		} catch (ParseException ex) {
			Logger.warning(ex);
		}
		return str;
	}

	/**
	 * Returns false when h.e is true for tag or the list is null or empty. Otherwise List.contains
	 * matches by equals.
	 */
	public static boolean containsValue(List targetList, String tag) {
		if (!androidx.core.app.h.e(tag) && !isCollectionEmpty(targetList)) {
			return targetList.contains(tag);
		}
		return false;
	}

	/**
	 * The standard offset in milliseconds, without daylight saving. The int is widened to long, so
	 * the subtractions that use it do not overflow.
	 */
	public static long getTimeZoneRawOffset() {
		return TimeZone.getDefault().getRawOffset();
	}

	/**
	 * Local midnight (milliseconds cleared) plus dayOffset days, printed in UTC with a literal Z.
	 * In a +09:00 zone, today's midnight prints as the previous day at 15:00:00Z.
	 */
	public static String formatDaysFromToday(int dayOffset) {
		Calendar beginDay = Calendar.getInstance();
		getStartOfDayMillis(beginDay);
		beginDay.add(Calendar.DAY_OF_MONTH, dayOffset);
		return formatUtc(beginDay.getTimeInMillis(),
				"yyyy-MM-dd'T'HH:mm:ss'Z'");
	}

	/**
	 * Same failure rule as parseDateMillis: 0 is returned and the error is only logged.
	 */
	public static long parseUtcMillis(String dateStr, String format) {
		return parseDateMillis(dateStr, format, "UTC");
	}

	/**
	 * Every caller gets a new formatter. SimpleDateFormat is not thread-safe, so these static
	 * helpers never share one.
	 */
	private static SimpleDateFormat createDateFormat(String format) {
		return new SimpleDateFormat(format, Locale.getDefault());
	}

	/**
	 * Unlike getTodayMidnightMillis, this also clears milliseconds, so the value is an exact
	 * midnight.
	 */
	public static long getCurrentDayStartMillis() {
		Calendar cal = Calendar.getInstance();
		long time = getStartOfDayMillis(cal);
		return time;
	}

	/**
	 * When h.e is false for both parts they are joined with a colon. When it is true for both the
	 * result is "--"; otherwise the result is whichever part h.e is false for.
	 */
	public static String joinWithColon(String start, String end) {
		if (!androidx.core.app.h.e(start) && !androidx.core.app.h.e(end)) {
			return ApiParameterWriter.concatStrings(start, ":", end);
		} else if (androidx.core.app.h.e(start) && androidx.core.app.h.e(end)) {
			return "--";
		} else {
			return (androidx.core.app.h.e(start)) ? end : start;
		}
	}

	/**
	 * Returns the default zone when h.e is true for the name. "JST" in any case maps to
	 * Asia/Tokyo; anything else goes straight to TimeZone.getTimeZone.
	 */
	public static TimeZone getTimeZoneByName(String name) {
		TimeZone timeZone;
		if (androidx.core.app.h.e(name)) {
			timeZone = TimeZone.getDefault();
		} else if ("JST".equalsIgnoreCase(name)) {
			timeZone = TimeZone.getTimeZone("Asia/Tokyo");
		} else {
			timeZone = TimeZone.getTimeZone(name);
		}
		return timeZone;
	}

	/**
	 * Stale means the stored value differs from today's shifted midnight by more than one second
	 * either way. A missing key reads as 0 and so always counts as stale.
	 */
	public static boolean isPreferenceStale(String key, Context context) {
		long mailSyncTime = context.getSharedPreferences("kunai_preferences",
				Context.MODE_PRIVATE).getLong(key, 0);
		long todayStartTime = getTodayStartUtcMillis();
		long diff = mailSyncTime - todayStartTime;
		return (diff > 1000 || diff < -1000);
	}

	/**
	 * cancel both dismisses the dialog and fires any cancel listener. A null dialog or one already
	 * hidden is ignored.
	 */
	public static void dismissDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}

	/**
	 * Any object that is not a KunaiException, null included, is ignored without a dialog. The
	 * memory-limit code gets a Yes-only notice; every other code uses the exception's own builder,
	 * which may return null.
	 */
	public static void showKunaiException(Activity context,
			Object e, boolean finish) {
		if (e instanceof KunaiException) {
			KunaiException ke = (KunaiException) e;
			if ("mobile_memory_has_limit".equals(ke.getCode())) {
				showConfirmDialog(
						context,
						context.getResources().getString(
								R.string.mobile_memory_has_limit),
						context.getResources().getString(
								R.string.error_title_mmlimit), null);
			} else {
				AlertDialog.Builder dialog = ke.buildDialogWithClose(context, finish);
				if (dialog != null) {
					dialog.show();
				}
			}

		}
	}

	/**
	 * Looks up a string array named by errorCode. Index 0 is the code, 1 the description, 2 the
	 * reason pattern and 3 the suggestion. A failed or zero lookup falls back to the generic
	 * cbmb_base_99999 array, and the status code decides whether the patterns are filled with that
	 * code or with the URL.
	 */
	public static AlertDialog.Builder buildErrorDialog(final Context context, String errorCode, int statusCode, String requestUrl) {
		String str[];
		int id;
		String url = requestUrl;
		try {
			id = context.getResources().getIdentifier(errorCode, "array",
					context.getPackageName());
		} catch (Exception e) {
			Logger.warning(e);
			errorCode = "cbmb_base_99999";
			id = context.getResources().getIdentifier(errorCode, "array",
					context.getPackageName());
			// On a lookup exception, the exception message stands in for the URL when h.e is true
			// for the given URL, so the URL-based text below still has something to show.
			if (androidx.core.app.h.e(url)) {
				url = e.getMessage();
			}
		}
		// getIdentifier returns 0 for an unknown name, which selects the same generic array as the
		// exception path.
		if (id == 0) {
			errorCode = "cbmb_base_99999";
			id = context.getResources().getIdentifier(errorCode, "array",
					context.getPackageName());
		}

		AlertDialog.Builder dialog;
		if (statusCode != 0) {
			dialog = new AlertDialog.Builder(context);
			dialog.setIcon(R.drawable.common_dialog_attention);
			// The array must have at least four entries; a shorter one throws
			// ArrayIndexOutOfBoundsException at the indexing below.
			str = context.getResources().getStringArray(id);
			if (str != null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View dialogView = inflater.inflate(
						R.layout.common_error_dialog, null);
				((TextView) dialogView.findViewById(R.id.error_desc))
						.setText(str[1]);
				((TextView) dialogView.findViewById(R.id.error_code))
						.setText(str[0]);
				((TextView) dialogView.findViewById(R.id.error_reason))
						.setText(String.format(str[2], statusCode));
				((TextView) dialogView.findViewById(R.id.error_suggestion))
						.setText(str[3]);
				dialog.setView(dialogView);
			} else {
				dialog.setMessage("Unknown Reason!");
			}

		} else {
			// With status code 0, both the description and the reason are formatted with the URL
			// instead of a number.
			dialog = new AlertDialog.Builder(context);
			dialog.setIcon(R.drawable.common_dialog_attention);
			str = context.getResources().getStringArray(id);
			if (str != null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				View dialogView = inflater.inflate(
						R.layout.common_error_dialog, null);
				((TextView) dialogView.findViewById(R.id.error_desc))
						.setText(String.format(str[1], url));
				((TextView) dialogView.findViewById(R.id.error_code))
						.setText(str[0]);
				((TextView) dialogView.findViewById(R.id.error_reason))
						.setText(String.format(str[2], url));
				((TextView) dialogView.findViewById(R.id.error_suggestion))
						.setText(str[3]);
				dialog.setView(dialogView);
			} else {
				dialog.setMessage("Unknown Reason!");
			}

		}
		// The title is set last and shared by both branches; the builder is returned unshown for
		// the caller to display.
		dialog.setTitle(context.getString(R.string.error));
		return dialog;
	}

	/**
	 * endTransaction without a prior setTransactionSuccessful rolls the transaction back, so this
	 * commits only when the caller already marked it successful.
	 */
	public static void endTransactionIfActive(SQLiteDatabase db) {
		if (db != null && db.isOpen() && db.inTransaction()) {
			db.endTransaction();
		}
	}

	public static String formatCurrentDate(String format) {
		Date date = new Date();
		String dateText = createDateFormat(format).format(date);
		return dateText;
	}

	public static boolean isCollectionEmpty(Collection items) {
		return (items == null || items.isEmpty());
	}

	public static boolean isStringArrayEmpty(String[] values) {
		return (values == null || values.length == 0);
	}

	public static boolean isObjectArrayEmpty(Object[] values) {
		return (values == null || values.length == 0);
	}

	/**
	 * Seconds and smaller fields are zeroed except milliseconds; getTodayStartUtcMillis builds on
	 * this value.
	 */
	public static long getTodayMidnightMillis() {
		Calendar cal = Calendar.getInstance();
		setToDayStart(cal);
		return cal.getTimeInMillis();
	}

	/**
	 * A null or already closed cursor is skipped, so it can be called from finally blocks
	 * unconditionally.
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Only Integer, Long and String values are copied. Boolean, Float and string-set entries are
	 * dropped without notice.
	 */
	private static void copyPrefsToEditor(Map<String, ?> sourceMap,
			SharedPreferences.Editor editor) {
		for (Map.Entry<String, ?> entry : sourceMap.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(entry.getKey(), (Long) value);
			} else if (value instanceof String) {
				editor.putString(entry.getKey(), (String) value);
			}
		}
	}

	/**
	 * Reads the old alarm period before writing, commits synchronously, then pushes the item into
	 * SettingsCache. Only the keys listed here are written; other keys loadUserSettings reads,
	 * such as the forbid window, stay as they were.
	 */
	public static void saveSystemSettings(Context context,
			ScheduleItem syncSettings) {
		SharedPreferences settingsPreferences = context.getSharedPreferences(
				"kunai_system_setting", Context.MODE_PRIVATE);
		// The same -5 default loadUserSettings uses, so a first save of -5 is not treated as a
		// change.
		int defTime = -5;
		int prevTime = settingsPreferences
				.getInt("scheduleAlarmPeriod", defTime);
		SharedPreferences.Editor editor = settingsPreferences.edit();
		editor.putString("location",syncSettings.getMemo());
		editor.putBoolean("location_gps", syncSettings.isChecked());
		editor.putInt("syncSchedulePeriod",
				syncSettings.getStartHour());
		editor.putInt("scheduleAlarmPeriod",
				syncSettings.getEndHour());
		editor.putInt("syncWorkFlowPeriod",
				syncSettings.getStatus());
		editor.putInt("syncMessagePeriod",
				syncSettings.getStartMinute());
		// The signature and path strings pass through h.b before storing, while mailSign and
		// location are written as given.
		editor.putString("followsSignature",
				androidx.core.app.h.b((Object) syncSettings.getContentType()));
		editor.putString("downloadPath", androidx.core.app.h.b((Object) syncSettings.getRemark()));
		editor.putString("messageFollowSignature",
				androidx.core.app.h.b((Object) syncSettings.getDetail()));
		editor.putString("workflowFollowSignature",
				androidx.core.app.h.b((Object) syncSettings.getExtra()));
		editor.putInt("syncMailPeriod",
				syncSettings.getRepeatType());
		editor.putBoolean("isDisplay", syncSettings.isDeleted());
		editor.putString("mailSign", syncSettings.getNote());
		editor.commit();
		SettingsCache.fillSyncSettings(syncSettings);
		// redraw the list only when the alarm period changed
		if (mListKylixFuc != null) {
			if (prevTime != syncSettings.getEndHour()) {
				mListKylixFuc.onRedraw();
			}
		}
	}

	/**
	 * The message is used as the title and there is no body. The dialog cannot be dismissed with
	 * Back, and one listener receives both buttons, told apart by the which argument.
	 */
	public static void showYesNoDialog(Context context, String message,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.common_dialog_info);
		builder.setTitle(message);
		builder.setCancelable(false);
		builder.setPositiveButton(context.getString(R.string.yes), listener);
		builder.setNegativeButton(context.getString(R.string.no), listener);
		builder.create();
		builder.show();
	}

	/**
	 * TaggedItem names go to three lists by count. Note the parameter order: deletedFiles is third
	 * but receives count 2, while modifiedFiles is fourth and receives count 1. Other counts are
	 * dropped, and the unchecked cast throws ClassCastException for non-TaggedItem elements.
	 */
	public static void sortByOperation(List filesList,
			List newFiles, List deletedFiles,
			List modifiedFiles) {
		// operation codes: 0 = add, 1 = modify, 2 = remove
		for (Iterator<TaggedItem> iterator = ((List<TaggedItem>) filesList).iterator(); iterator
				.hasNext();) {
			TaggedItem fileChange = iterator.next();
			if (fileChange.getCount() == 0) {
				newFiles.add(fileChange.getName());
			} else if (fileChange.getCount() == 1) {
				modifiedFiles.add(fileChange.getName());
			} else if (fileChange.getCount() == 2) {
				deletedFiles.add(fileChange.getName());
			}
		}
	}

	/**
	 * Formats in the default zone with no offset shift, unlike formatWithOffset.
	 */
	public static String formatDateMillis(long millis, String format) {
		return createDateFormat(format).format(Long.valueOf(millis));
	}

	/**
	 * Indices past the end are skipped, so the result can be shorter than count. Size 5, offset 3
	 * and count 4 give elements 3 and 4. A negative offset makes get throw
	 * IndexOutOfBoundsException.
	 */
	public static List copyRange(List source, int offset, int count) {
		List target = new ArrayList();
		for (int i = offset; i < offset
				+ count; i++) {
			if (i > source.size() - 1) {
				continue;
			}
			target.add(source.get(i));
		}
		return target;
	}

	/**
	 * Created but not shown. Both buttons share actionListener, which tells them apart by the
	 * which value.
	 */
	public static Dialog buildTwoButtonDialog(Context context, String title,
			String content, String okText, String cancelText,
			DialogInterface.OnClickListener actionListener) {
		return new AlertDialog.Builder(context)
				.setIcon(R.drawable.common_dialog_attention)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton(okText, actionListener)
				.setNegativeButton(cancelText, actionListener).create();
	}

	/**
	 * Created but not shown; showAlertDialog shows it directly.
	 */
	public static AlertDialog buildYesNoDialog(Context context, String title,
			String message, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context)
				.setIcon(R.drawable.common_dialog_attention)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(context.getString(R.string.yes), listener)
				.setNegativeButton(context.getString(R.string.no), listener).create();
	}

	/**
	 * Missing keys give -7, the same period default loadUserSettings uses for most sync keys.
	 */
	public static int getSyncPeriod(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(
				"kunai_system_setting", Context.MODE_PRIVATE);
		int retValue = -7;
		retValue = pref.getInt(key, retValue);
		return retValue;
	}

	public static void setVisibilityInvisible(View view, boolean show) {
		view.setVisibility((show ? View.VISIBLE : View.INVISIBLE));
	}

	/**
	 * The inverse of formatWithOffset: parses in the default zone, then adds the raw offset. A
	 * failed parse returns the raw offset itself, because the 0 from parseDateToMillis is still
	 * shifted.
	 */
	public static long parseLocalMillis(String dateStr, String format) {
		long time = parseDateToMillis(dateStr, format);
		time += getTimeZoneRawOffset();
		return time;
	}

	/**
	 * One listener handles three buttons: positive discards the edit, neutral saves a draft, and
	 * negative keeps editing.
	 */
	public static void showCancelEditConfirm(Context context,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.common_dialog_attention);
		builder.setTitle(context.getString(R.string.mail_edit_cancle_confirm));
		builder.setMessage(context.getString(R.string.mail_edit_cancle_message));
		builder.setPositiveButton(context.getString(R.string.mail_edit_cancle),
				listener);
		builder.setNeutralButton(
				context.getString(R.string.mail_edit_save_draft), listener);
		builder.setNegativeButton(context.getString(R.string.no), listener);
		builder.create();
		builder.show();
	}

	/**
	 * Parses in the named zone, resolved by getTimeZoneByName; any exception is logged and returns
	 * 0.
	 */
	public static long parseDateMillis(String dateStr, String format,
			String zoneName) {
		SimpleDateFormat simpleDateFormat = createTimeZoneFormat(zoneName,
				format);
		long millis = 0;
		try {
			Date date = simpleDateFormat.parse(dateStr);
			millis = date.getTime();
		} catch (Exception e) {
			Logger.warning(e);
		}
		return millis;
	}

	/**
	 * Starts from the shifted midnight and truncates again in the local zone. With +09:00, the
	 * shifted value is 15:00 the previous local day, which truncates to that day's 00:00 before
	 * the offset is applied. Any other Granularity ordinal returns 0.
	 */
	public static long getPeriodStartMillis(int offset,
			Granularity periodCycle) {
		long timeUTC = getTodayStartUtcMillis();
		long millis = 0;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeUTC);
		setToDayStart(cal);
		// first constant steps in days, second in months
		switch (periodCycle.ordinal()) {
		case 0:
			cal.add(Calendar.DAY_OF_MONTH, offset);
			millis = cal.getTimeInMillis();
			break;
		case 1:
			cal.add(Calendar.MONTH, offset);
			millis = cal.getTimeInMillis();
			break;
		default:
			break;
		}
		return millis;
	}

	/**
	 * Keeps the current time of day and only moves the date, in the default zone.
	 */
	public static String formatDateAfterDays(int dayOffset, String format) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		return createDateFormat(format).format(calendar.getTime());
	}

	/**
	 * 1024 is a power of two, so BigDecimal.divide without a scale always ends exactly, and then
	 * rounds half-up to two places. 1536 gives "1.50", and 1000 gives 0.9765625, which becomes
	 * "0.98".
	 */
	public static String formatKilobytes(long bytes) {
		return new BigDecimal(Long.toString(bytes)).divide(new BigDecimal(
				"1024")).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * SneakyThrows lets checked exceptions from the repository escape without a throws clause.
	 * removeAll matches by equals, and items must be a mutable list.
	 */
	@SneakyThrows
	public static void removeCachedItems(List<? extends Object> items,
			Context context, String accountName) {

		if (!isCollectionEmpty(items)) {
			MessageRepository msgDao = new MessageRepository(context, accountName);
			List<? extends Object> cachedItems = msgDao.listAll();
			if (!isCollectionEmpty(cachedItems)) {
				items.removeAll(cachedItems);
			}
		}
	}

	/**
	 * Truncates to the local day start (milliseconds kept), then adds days, so month and year
	 * boundaries roll correctly.
	 */
	public static long addDaysToMillis(int days, long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		setToDayStart(calendar);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTimeInMillis();
	}

	/**
	 * h.e decides whether the name is added; when it is true the list is left unchanged.
	 */
	public static void addIfNotEmpty(List fileNameList, String extraFileName) {
		if (!androidx.core.app.h.e(extraFileName)) {
			fileNameList.add(extraFileName);
		}
	}

	/**
	 * The same transparent red resource is the fallback background in setPendingActionLabel.
	 */
	public static void setErrorStatus(View bgView, ImageView contentView,
			boolean isError) {
		if (isError) {
			bgView.setBackgroundResource(R.color.error_bg_red);
			contentView.setImageResource(R.drawable.common_status_error);
		} else {
			bgView.setBackgroundResource(R.color.transparent_error_bg_red);
			contentView.setImageResource(R.drawable.common_status_sync);
		}
	}

	/**
	 * True when containsValue finds the tag in either list, so the same h.e and empty-list rules
	 * apply to each.
	 */
	public static boolean containsInEither(List oldList, List newList,
			String tag) {
		if (!KunaiCommonUtil.containsValue(newList, tag)
				&& !KunaiCommonUtil.containsValue(oldList, tag)) {
			return false;
		}
		return true;
	}

	/**
	 * Integer math truncates: 10 dp at 240 dpi gives 15 px, and 3 dp at 213 dpi gives 639/160 = 3.
	 */
	public static int dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int px = dp * displayMetrics.densityDpi / 160;
		return px;
	}

	/**
	 * Date, seconds and milliseconds come from the current moment; only hour and minute are
	 * replaced.
	 */
	public static String formatTime(int hour, int minute, String format) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		return createDateFormat(format).format(calendar.getTime());
	}

	/**
	 * Runs in this order: stop cookies, auto-delete and downloads; pass each preference file to
	 * h.a; flag mail folders; reset and save contact sync; then delete every database and private
	 * file and broadcast a widget update. The temporary login files that migrateLoginInfo reads
	 * are only passed to h.a when withLoginTemp is true.
	 */
	public static void clearAllAppData(Context context, boolean withLoginTemp) {
		CookieStore msgSyncCookieStore = new CookieStore(context);
		msgSyncCookieStore.clear();
		AutoDeleteScheduler.getInstance().stop();
		DownloadQueue.getInstance().cancelAll();
		DownloadQueue.getInstance().clearQueue();
		androidx.core.app.h.a("kunai_system_setting", context);
		androidx.core.app.h.a("kunai_preferences", context);
		androidx.core.app.h.a("kunai_browser", context);
		androidx.core.app.h.a("kunai_login_info", context);
		androidx.core.app.h.a("NotificationList", context);
		MailSyncFlagStore mailSyncFlagStore = new MailSyncFlagStore(context);
		mailSyncFlagStore.markNeedSyncFolder();
		androidx.core.app.h.a("KUNAI_MAIL_INFO", context);
		SyncSettings syncSettings = SyncSettings.getInstance(context);
		syncSettings.reset();
		syncSettings.save(context);
		if (withLoginTemp) {
			androidx.core.app.h.a("kunai_login_info_temp", context);
			androidx.core.app.h.a("kunai_login_info_wsdl_temp", context);
		}
		// DatabaseManager.clearAll runs before the files are deleted, while any cached database
		// objects still point at them.
		DatabaseManager.clearAll();
		String files[] = context.databaseList();
		if (!isStringArrayEmpty(files)) {
			for (String s : files) {
				context.deleteDatabase(s);
			}
		}
		files = context.fileList();
		if (!isStringArrayEmpty(files)) {
			for (String f : files) {
				context.deleteFile(f);
			}
		}
		// The widget is told to update last, after all data is gone.
		Intent intent = ScheduleListWidget.getUpdateIntent(context);
		context.sendBroadcast(intent);
	}

	/**
	 * month is Calendar's zero-based month, and the time of day comes from now.
	 */
	public static String formatDate(int year, int month, int day, String format) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return createDateFormat(format).format(calendar.getTime());
	}

	public static String convertServiceUrl(String serverUrl, boolean isMdm) {
		// Throws NumberFormatException when the cached connectionMode is null or not a number, and
		// ClassCastException when it is not a String.
		int connectionMode = Integer.parseInt((String) SettingsCache
				.settings.get("connectionMode"));
		// only KUNAI (2) and REMOTE (1) connections are rewritten to the remote host
		if (connectionMode == 2
				|| connectionMode == 1) {
			// When h.e is true for the URL it comes back as given, before any rewriting. Otherwise
			// it is replaced by h.h's result.
			if (!androidx.core.app.h.e(serverUrl)) {
				serverUrl = androidx.core.app.h.h(serverUrl);
			} else {
				return serverUrl;
			}
			// Matches the fixed first gateway host followed by exactly two path segments. That
			// whole prefix, host included, is removed and the remainder is appended to the second
			// gateway host, so only the path after those two segments survives.
			String usernameReg = "https://m.gateway.example/((=?[+]?-?_?[a-zA-Z0-9]?)+/){2}";
			Pattern constPattern = Pattern.compile(usernameReg);
			Matcher constantMatcher = constPattern.matcher(serverUrl);
			if (constantMatcher.find()) {
				String target = constantMatcher.group();
				serverUrl = serverUrl.replace(target, "");
				serverUrl = ApiParameterWriter.startBuilder("https://remote2.gateway.example/")
						.append(serverUrl).toString();
			}
			// For MDM, the URL is rebuilt on the second gateway host from getFile, which is path
			// plus query, and the fragment is re-added when h.e is false for it. A
			// MalformedURLException leaves the earlier result unchanged.
			if (isMdm) {
				try {
					URL tempUrl = new URL(serverUrl);
					serverUrl = "https://remote2.gateway.example"
							+ tempUrl.getFile();
					String ref = tempUrl.getRef();
					if (!androidx.core.app.h.e(ref)) {
						serverUrl += '#';
						serverUrl += ref;
					}
				} catch (MalformedURLException e) {
					Logger.warning(e);
				}
			}
		}
		return serverUrl;
	}

	/**
	 * Below 1 gives an empty string, 1 to 99 give the digits, and 100 or more give "99+".
	 */
	public static String formatBadgeCount(int count) {
		String result = "";
		if (count < 1) {
			result = "";
		} else if (count <= 99) {
			result = String.valueOf(count);
		} else {
			result = "99+";
		}
		return result;
	}

	/**
	 * getCanonicalPath resolves links and can throw IOException; a trailing slash is added so a
	 * file name can be appended directly.
	 */
	public static String getAppIconDirectory(Context context)
			throws IOException {
		return context.getFilesDir().getCanonicalPath()
				+ "/appicon/";
	}

	/**
	 * noError is true whenever the task has a status, erroneous or not. The error styling depends
	 * only on ErrorStatusFilter, and the icon is visible exactly when a status exists, which is
	 * also what is returned.
	 */
	public static boolean updateAvatarVisibility(TransferTask task,
			RelativeLayout layout, ImageView imageView) {
		boolean noError = (task != null) && (task.getStatus() != null);
		boolean hasError = noError && ErrorStatusFilter.isErrorStatus(task.getStatus());
		setErrorStatus(layout, imageView, hasError);
		if (noError) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.GONE);
		}
		return noError;
	}

	/**
	 * The zone comes from getTimeZoneByName, so "JST" and names h.e is true for resolve the same
	 * way here.
	 */
	public static String formatMillisWithZone(String zoneName, long millis,
			String format) {
		return createTimeZoneFormat(zoneName, format).format(millis);
	}

	/**
	 * A false status marks the cell as new with the visible indicator; a true status hides the
	 * indicator but keeps its space.
	 */
	public static void setCellStatus(boolean status, ImageView statusView,
			View bgView) {
		if (!status) {
			statusView.setVisibility(View.VISIBLE);
			bgView.setBackgroundResource(R.drawable.common_list_cell_newly);
		} else {
			statusView.setVisibility(View.INVISIBLE);
			bgView.setBackgroundResource(R.drawable.common_list_cell);
		}
	}

	public static void setImageVisibility(boolean status,
			ImageView imageView) {
		if (!status) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only types 1 to 5 set an icon; any other value leaves the current image.
	 */
	public static void setFolderIcon(ImageView imageView,
			int folderType) {
		switch (folderType) {
		case 1:
			imageView.setImageResource(R.drawable.common_inbox);
			break;
		case 2:
			imageView.setImageResource(R.drawable.common_sentitems);
			break;
		case 3:
			imageView.setImageResource(R.drawable.common_draft);
			break;
		case 4:
			imageView.setImageResource(R.drawable.common_trash);
			break;
		case 5:
			imageView.setImageResource(R.drawable.common_folder);
			break;
		}
	}

	/**
	 * Mutates the given calendar, clearing milliseconds too, and returns the resulting instant.
	 */
	public static long getStartOfDayMillis(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * The direction is taken from the exact instants before both are truncated to midnight. The
	 * loop then steps one calendar day at a time. Monday 23:00 to Tuesday 01:00 counts 1, two
	 * times on the same date count 0, and a later begin gives a negative count.
	 */
	public static int countDaysBetween(long begin, long end) {
		Calendar calBegin = Calendar.getInstance();
		calBegin.setTimeInMillis(begin);
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTimeInMillis(end);
		int result = 0;
		int forward = calBegin.before(calEnd) ? 1 : (-1);
		getStartOfDayMillis(calBegin);
		getStartOfDayMillis(calEnd);
		while (forward > 0 && calBegin.before(calEnd) || forward < 0
				&& calBegin.after(calEnd)) {
			calBegin.add(Calendar.DAY_OF_MONTH, forward);
			result++;
		}
		return result * forward;
	}

	/**
	 * Joins an event's menu and title as "menu:title", the way event rows show them. The colon
	 * goes in only when both parts are present, and an empty result gives "--".
	 */
	public static String buildDisplayTitle(String title, String menu) {
		String text = "";
		if (!androidx.core.app.h.e(menu)) {
			text = menu;
			if (!androidx.core.app.h.e(title)) {
				text = text + ":";
			}
		}
		if (!androidx.core.app.h.e(title)) {
			text = text + title;
		}
		// "--" appears when h.e is true for the assembled text, for example when both inputs
		// failed the checks above.
		return androidx.core.app.h.e(text) ? "--" : text;
	}
}
