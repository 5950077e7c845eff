/*
 * Sync task for AppType.CUSTOMAPP; createOperation returns a new CustomAppSync built from the
 * task's context each time it is called, with no other overridden behaviour.
 */
package com.cybozu.kunailite.base.portal;

import android.content.Context;

import com.cybozu.kunailite.base.sync2.CustomAppSync;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.async.ModuleSyncTask;

/**
 * カスタムアプリ同期タスク
 */
public class CustomAppTask extends ModuleSyncTask {

	public CustomAppTask(Context context) {
		super(context);
	}

	@Override
	public AppType getAppType() {
		return AppType.CUSTOMAPP;
	}

	@Override
	public NotifySettings createOperation() {
		return new CustomAppSync(context);
	}
}
