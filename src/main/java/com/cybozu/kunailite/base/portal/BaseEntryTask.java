/*
 * Sync task for AppType.BASE whose createOperation returns a new ScheduledSync built from the
 * task's context with the flag set to true, so each call yields a separate operation.
 */
package com.cybozu.kunailite.base.portal;

import android.content.Context;

import com.cybozu.kunailite.base.sync2.ScheduledSync;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.async.ModuleSyncTask;

/**
 * Base同期タスク。
 */
public class BaseEntryTask extends ModuleSyncTask {

	public BaseEntryTask(Context context) {
		super(context);
	}

	@Override
	public AppType getAppType() {
		return AppType.BASE;
	}

	@Override
	public NotifySettings createOperation() {
		return new ScheduledSync(this.context, true);
	}
}
