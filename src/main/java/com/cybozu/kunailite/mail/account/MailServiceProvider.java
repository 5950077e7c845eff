/*
 * Configures the mail module's background sync task from the stored module menu and hands the
 * actual sync work to a new MailSyncManager. The constructor finds the menu entry whose
 * prefix-stripped key matches the mail module name, ignoring case, and sets the keep-alive and
 * force-sync flags from it.
 */
package com.cybozu.kunailite.mail.account;

import android.content.Context;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.module.ModuleType;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.async.ModuleSyncTask;
import com.cybozu.kunailite.mail.database.MailSyncManager;
import com.cybozu.kunailite.notify.NotificationCounter;

public class MailServiceProvider extends ModuleSyncTask {

	/**
	 * Constructor of MailServiceProvider. Mail sync task controller
	 *
	 * @param context
	 *            the context
	 */
	public MailServiceProvider(Context context) {
		super(context);
		ModuleMenuStore appStore = new ModuleMenuStore(context);
		// Both flags start true and keep that value when no menu entry matches or a KunaiException
		// ends the lookup first.
		boolean keepAlive = true;
		boolean forceSync = true;
		try {
			NotificationCounter store = new NotificationCounter(context);
			boolean mailApp = store.existsResource(R.string.app_notification);
			// judge the module menu's information to determine if keep live to receive the notification
			for (ModuleInfo menu : appStore.getMenuItems()) {
				String appName = ModuleInfo.stripPrefix(menu.getKey());
				if (appName.equalsIgnoreCase(ModuleType.MAIL.name())) {
					// Keep-alive needs both the notification resource and a visible mail entry, so
					// an existing resource with a hidden entry gives false.
					keepAlive = mailApp && menu.isVisible();
					// Only group 1 forces sync; group 0 or 2 yields false.
					forceSync = 1 == menu.getGroup();
					break;
				}
			}
		} catch (KunaiException localException) {
			Logger.warning(localException);
		}
		// Applied after the try, so a logged failure still leaves the defaults in effect.
		setForceSync(forceSync);
		setKeepAlive(keepAlive);
	}

	@Override
	public AppType getAppType() {
		return AppType.MAIL;
	}

	@Override
	public NotifySettings createOperation() {
		// Each call builds a fresh manager using this task's context.
		return new MailSyncManager(context);
	}
}
