/*
 * Sync task for AppType.BULLETIN; createOperation returns a new BulletinSync built from the task's
 * context each time it is called, with no other overridden behaviour.
 */
package com.cybozu.kunailite.base.portal;

import android.content.Context;

import com.cybozu.kunailite.base.sync2.BulletinSync;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.async.ModuleSyncTask;

/**
 * お知らせモジュール同期タスク
 */
public class BulletinTask extends ModuleSyncTask {

	public BulletinTask(Context context) {
		super(context);
	}

	@Override
	public AppType getAppType() {
		return AppType.BULLETIN;
	}
	@Override
	public NotifySettings createOperation() {
		return new BulletinSync(context);
	}
}
