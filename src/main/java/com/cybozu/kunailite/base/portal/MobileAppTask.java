/*
 * Sync task for AppType.MOBILEAPP; createOperation returns a new LocalDataSync built from the
 * task's context each time it is called, with no other overridden behaviour.
 */
package com.cybozu.kunailite.base.portal;

import android.content.Context;

import com.cybozu.kunailite.base.sync2.LocalDataSync;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.async.ModuleSyncTask;

/**
 * トップのモバイルアプリ同期タスク
 */
public class MobileAppTask extends ModuleSyncTask {

	public MobileAppTask(Context context) {
		super(context);
	}

	@Override
	public AppType getAppType() {
		return AppType.MOBILEAPP;
	}

	@Override
	public NotifySettings createOperation() {
		return new LocalDataSync(context);
	}
}
