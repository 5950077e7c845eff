package com.cybozu.kunailite;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cybozu.kunailite.common.bean.PendingItem;
import com.cybozu.kunailite.common.bean.PendingType;
import com.cybozu.kunailite.common.constant.NotifyCategory;
import com.cybozu.kunailite.common.constant.ServiceRefCount;
import com.cybozu.kunailite.common.dao.StatusFetcher;
import com.cybozu.kunailite.common.dao.impl.AppStatusFetcher;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.ErrorLogger;
import com.cybozu.kunailite.common.util.NotificationHelper;
import com.cybozu.kunailite.common.util.StatusUtil;
import com.cybozu.kunailite.ui.PendingListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 未処理のタスクがある場合のフッターを処理するクラス。
 */
public class KunaiPendingNotificationService extends Service {
	private int waitingCount;

	private int errorCount;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		synchronized (this) {
			// The counters are reset on each start so that repeated starts do not accumulate.
			waitingCount = 0;
			errorCount = 0;
			try {
				StatusFetcher statusFetcher = new AppStatusFetcher(this);
				PendingType[] types = PendingType.values();
				List<PendingItem> list = new ArrayList<PendingItem>();
				// Only apps enabled in the fetcher contribute items.
				if (statusFetcher.isEnabled(R.string.app_schedule)) {
					list.addAll(statusFetcher.fetchItems(NotifyCategory.SCHEDULE, types));
				}
				if (statusFetcher.isEnabled(R.string.app_message)) {
					list.addAll(statusFetcher.fetchItems(NotifyCategory.MESSAGE, types));
				}
				if (statusFetcher.isEnabled(R.string.app_workflow)) {
					list.addAll(statusFetcher.fetchItems(NotifyCategory.WORKFLOW, types));
				}
				if (statusFetcher.isEnabled(R.string.app_mail)) {
					list.addAll(statusFetcher.fetchItems(NotifyCategory.MAIL, types));
				}
				countByStatus(list);
			} catch (KunaiException kException) {
				// On failure both counts stay zero, so both notifications are cancelled below.
				ErrorLogger.log(kException);
			}
			showStatusNotification(R.drawable.common_statusbar_sync_wait, waitingCount);
			showStatusNotification(R.drawable.common_statusbar_sync_error, errorCount);
		}
		// Same reference counting as KunaiNotificationService: the service stops only when the
		// count drops to exactly zero.
		ServiceRefCount.pendingCount--;
		if (ServiceRefCount.pendingCount == 0) {
			stopSelf();
		}
	}

	private void countByStatus(List<PendingItem> pendingItemList) {
		for (PendingItem item : pendingItemList) {
			// Items whose type is an error status count as errors; every other item counts as
			// waiting.
			if (StatusUtil.isErrorStatus(item.getType())) {
				errorCount++;
			} else {
				waitingCount++;
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void showStatusNotification(int iconResource, int count) {
		if (count > 0) {
			Notification notification = new Notification(iconResource, getText(R.string.notification_title), 0);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, PendingListActivity.class), 0);
			String text = String.format(getString(R.string.notification_pending_content), count);
			notification.setLatestEventInfo(this, getText(R.string.notification_title), text, pendingIntent);
			// The icon resource doubles as the notification id, so waiting and error notices are
			// separate and each is cancelled by its own id.
			NotificationHelper.notify(this, iconResource, notification);
		} else {
			NotificationHelper.cancel(this, iconResource);
		}
	}
}
