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

	public static HashMap services = new HashMap();
	public static HashMap settings = new HashMap();
	public static HashMap authSettings = new HashMap();
	public static HashMap deviceSettings = new HashMap();

	public static void populate(ScheduleItem item)
	{
		settings.put("userName", item.getUserName());
		settings.put("userId", item.getUserId());
		settings.put("login_name", item.getLoginName());
		settings.put("password", h.b((Object) item.getPassword()));

		authSettings.put("isBasicAuth", String.valueOf(item.getBasicAuth()));
		authSettings.put("isSelfAuth", String.valueOf(item.getSelfAuth()));
		authSettings.put("authUser", h.b((Object) item.getAuthUser()));
		authSettings.put("authPassword", h.b((Object) item.getAuthPassword()));

		settings.put("connectionMode", String.valueOf(item.getConnectionMode()));
		settings.put("apiversion", String.valueOf(item.getApiVersion()));

		fillForbidSettings(item);
		fillSyncSettings(item);

		services.put("BaseService", item.getBaseServiceUrl());
		services.put("MessageService", item.getMessageServiceUrl());
		services.put("MailService", item.getMailServiceUrl());
		services.put("UtilService", item.getUtilServiceUrl());
		services.put("AddressService", item.getAddressServiceUrl());
		services.put("ReportService", item.getReportServiceUrl());
		services.put("StarService", item.getStarServiceUrl());
		services.put("CybozuWebSrvService", item.getCybozuWebSrvServiceUrl());
		services.put("ScheduleService", item.getScheduleServiceUrl());
		services.put("NotificationService", item.getNotificationServiceUrl());
		services.put("CabinetService", item.getCabinetServiceUrl());
		services.put("WorkflowService", item.getWorkflowServiceUrl());
		services.put("AdminService", item.getAdminServiceUrl());

		deviceSettings.put("phoneNo", item.getPhoneNo());
		deviceSettings.put("imeiId", item.getImeiId());
		deviceSettings.put("versionOs", item.getVersionOs());
		deviceSettings.put("modelName", item.getModelName());
	}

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

	public static void fillSyncSettings(ScheduleItem item)
	{
		settings.put("syncSchedulePeriod", String.valueOf(item.getSyncSchedulePeriod()));
		settings.put("scheduleAlarmPeriod", String.valueOf(item.getScheduleAlarmPeriod()));
		settings.put("syncWorkFlowPeriod", String.valueOf(item.getSyncWorkFlowPeriod()));
		settings.put("syncMessagePeriod", String.valueOf(item.getSyncMessagePeriod()));
		settings.put("followsSignature", h.b((Object) item.getFollowsSignature()));
		settings.put("downloadPath", h.b((Object) item.getDownloadPath()));
		settings.put("messageFollowSignature", h.b((Object) item.getMessageFollowSignature()));
		settings.put("workflowFollowSignature", h.b((Object) item.getWorkflowFollowSignature()));

	}

	public static void fillForbidSettings(ScheduleItem item)
	{
		settings.put("isForbid", String.valueOf(item.getForbid()));
		settings.put("isGlobal", String.valueOf(item.getGlobal()));
		settings.put("profilePeriodTime", String.valueOf(item.getProfilePeriodTime()));
		settings.put("forbidStartTime", String.valueOf(item.getForbidStartTime()));
		settings.put("forbidEndTime", String.valueOf(item.getForbidEndTime()));
		settings.put("isCompress", String.valueOf(item.getCompress()));
	}

	public static void reload(Context ctx)
	{
		services.clear();
		settings.clear();
		authSettings.clear();
		deviceSettings.clear();

		ScheduleItem targetItem = KunaiCommonUtil.loadUserSettings(ctx);
		if (targetItem != null)
		{
			populate(targetItem);
		}
	}

}
