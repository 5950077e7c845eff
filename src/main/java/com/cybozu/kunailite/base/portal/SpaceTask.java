/*
 * Sync task for AppType.SPACE; createOperation returns a new SpaceSync built from the task's
 * context each time it is called, with no other overridden behaviour.
 */
package com.cybozu.kunailite.base.portal;

import android.content.Context;

import com.cybozu.kunailite.base.sync2.SpaceSync;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.async.ModuleSyncTask;

/**
 * スペースモジュール同期タスク
 */
public class SpaceTask extends ModuleSyncTask {

	public SpaceTask(Context context) {
		super(context);
	}

	@Override
	public AppType getAppType() {
		return AppType.SPACE;
	}

	@Override
	public NotifySettings createOperation() {
		return new SpaceSync(context);
	}
}
