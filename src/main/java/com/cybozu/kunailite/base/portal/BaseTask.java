/*
 * Sync task for AppType.BASE that supplies a BaseSyncTask as its operation and passes on the
 * refresh choice made at construction. It wraps the inherited background step to react when that
 * step returns an error.
 */
package com.cybozu.kunailite.base.portal;

import android.content.Context;

import com.cybozu.kunailite.base.sync2.BaseSyncTask;
import com.cybozu.kunailite.common.SingletonFlag;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.async.ModuleSyncTask;

/**
 * Base同期タスク。
 */
public class BaseTask extends ModuleSyncTask {
	/**
	 * Defaults to false with the one-argument constructor; it is passed to each BaseSyncTask that
	 * createOperation builds.
	 */
	boolean refresh = false;

	public BaseTask(Context context) {
		super(context);
	}

	public BaseTask(Context context, boolean isRefresh) {
		super(context);
		refresh = isRefresh;
	}

	@Override
	public AppType getAppType() {
		return AppType.BASE;
	}

	@Override
	public NotifySettings createOperation() {
		return new BaseSyncTask(context, refresh);
	}

	@Override
	protected KunaiException doInBackground(Object... arg0) {
		KunaiException ex = (KunaiException) super.doInBackground(arg0);
		// Only when the inherited step returns an exception is the shared SingletonFlag set
		// enabled; a null result leaves the flag untouched.
		if (ex != null) {
			SingletonFlag.getInstance().setEnabled(true);
		}
		return ex;
	}
}
