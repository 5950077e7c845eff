/*
 * Keeps the app's settings in four static maps: service endpoints, user settings, authentication
 * settings and device settings. All four are filled from one ScheduleItem returned by
 * KunaiCommonUtil.loadUserSettings. reload empties the maps and then refills them through
 * populate, which in turn calls fillForbidSettings and fillSyncSettings. ensureLoaded runs reload
 * only when the stored login name fails the h.e check or the services map is empty. Numeric and
 * boolean item fields are stored as strings via String.valueOf, so readers must parse them back.
 */
package com.cybozu.kunailite.common.service;

import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.HashMap;

/*
 * Settings Cache init, it will make some loading operation
 */
public class SettingsCache
{

	/**
	 * Maps service names such as "BaseService" or "MailService" to values taken from item getters;
	 * ensureLoaded treats an empty map as "not loaded".
	 */
	public static HashMap services = new HashMap();
	public static HashMap settings = new HashMap();
	public static HashMap authSettings = new HashMap();
	public static HashMap deviceSettings = new HashMap();

	/**
	 * Only puts keys, so existing entries are overwritten but keys not written here are never
	 * removed; reload clears the maps first to avoid stale entries.
	 */
	public static void populate(ScheduleItem item)
	{
		settings.put("userName", item.getCategory());
		settings.put("userId", item.getRepeatRule());
		settings.put("login_name", item.getPath());
		settings.put("password", h.b((Object) item.getOwnerName()));

		// Flags are stored as text, e.g. getColor() returning 1 is stored as "1";
		// WsdlFetcher.configure reads the same getters (getColor, getSchemaVersion,
		// getRepeatCount) as ints.
		authSettings.put("isBasicAuth", String.valueOf(item.getColor()));
		authSettings.put("isSelfAuth", String.valueOf(item.getSchemaVersion()));
		authSettings.put("authUser", h.b((Object) item.getSubject()));
		authSettings.put("authPassword", h.b((Object) item.getLocation()));

		settings.put("connectionMode", String.valueOf(item.getRepeatCount()));
		settings.put("apiversion", String.valueOf(item.getRecurrence()));

		fillForbidSettings(item);
		fillSyncSettings(item);

		services.put("BaseService", item.getOwner());
		services.put("MessageService", item.getStartTime());
		services.put("MailService", item.getEndTime());
		services.put("UtilService", item.getFolderName());
		services.put("AddressService", item.getAuthor());
		services.put("ReportService", item.getModifiedBy());
		services.put("StarService", item.getCreatedAt());
		services.put("CybozuWebSrvService", item.getThumbnail());
		services.put("ScheduleService", item.getTitle());
		services.put("NotificationService", item.getDescription());
		services.put("CabinetService", item.getTag());
		services.put("WorkflowService", item.getVersion());
		services.put("AdminService", item.getHash());

		deviceSettings.put("phoneNo", item.getSharedWith());
		deviceSettings.put("imeiId", item.getLabel());
		deviceSettings.put("versionOs", item.getState());
		deviceSettings.put("modelName", item.getLink());
	}

	/**
	 * Loads lazily, so callers can invoke this before every read; it does nothing once a login
	 * name and at least one service are cached.
	 */
	public static void ensureLoaded(Context ctx)
	{
		// サービス情報が空、もしくはログイン名を取得できない場合は設定を読み込み直す。
		boolean _state = (!h.e((String)settings.get("login_name")) && !services
			.isEmpty()) ? true : false;

		if (!_state)
		{
			reload(ctx);
		}
	}

	/**
	 * Period values become decimal strings, e.g. a start hour of 6 is stored as "6".
	 */
	public static void fillSyncSettings(ScheduleItem item)
	{
		settings.put("syncSchedulePeriod", String.valueOf(item.getStartHour()));
		settings.put("scheduleAlarmPeriod", String.valueOf(item.getEndHour()));
		settings.put("syncWorkFlowPeriod", String.valueOf(item.getStatus()));
		settings.put("syncMessagePeriod", String.valueOf(item.getStartMinute()));
		settings.put("followsSignature", h.b((Object) item.getContentType()));
		settings.put("downloadPath", h.b((Object) item.getRemark()));
		settings.put("messageFollowSignature", h.b((Object) item.getDetail()));
		settings.put("workflowFollowSignature", h.b((Object) item.getExtra()));

	}

	public static void fillForbidSettings(ScheduleItem item)
	{
		settings.put("isForbid", String.valueOf(item.getSortOrder()));
		settings.put("isGlobal", String.valueOf(item.getAttachmentCount()));
		settings.put("profilePeriodTime", String.valueOf(item.getCreatedTime()));
		settings.put("forbidStartTime", String.valueOf(item.getUpdatedTime()));
		settings.put("forbidEndTime", String.valueOf(item.getExpireTime()));
		settings.put("isCompress", String.valueOf(item.isCompleted()));
	}

	/**
	 * The clears must come first; otherwise, when loadUserSettings returns null, old values would
	 * survive next to missing ones.
	 */
	public static void reload(Context ctx)
	{
		services.clear();
		settings.clear();
		authSettings.clear();
		deviceSettings.clear();

		ScheduleItem targetItem = KunaiCommonUtil.loadUserSettings(ctx);
		// On a null item the maps stay empty, so the next ensureLoaded call tries to reload again.
		if (targetItem != null)
		{
			populate(targetItem);
		}
	}

}
