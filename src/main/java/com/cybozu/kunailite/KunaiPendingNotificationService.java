package com.cybozu.kunailite;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cybozu.kunailite.common.bean.SyncStatus;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.ServiceRefCount;
import com.cybozu.kunailite.common.database.dao.JobRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.NotificationHelper;
import com.cybozu.kunailite.common.util.ErrorStatusFilter;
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
				JobRepository statusFetcher = new JobRepository(this);
				SyncStatus[] types = SyncStatus.values();
				List<TransferTask> list = new ArrayList<TransferTask>();
				// Only apps enabled in the fetcher contribute items.
				if (statusFetcher.existsResource(R.string.app_schedule)) {
					list.addAll(statusFetcher.findByStatuses(AppType.SCHEDULE, types));
				}
				if (statusFetcher.existsResource(R.string.app_message)) {
					list.addAll(statusFetcher.findByStatuses(AppType.MESSAGE, types));
				}
				if (statusFetcher.existsResource(R.string.app_workflow)) {
					list.addAll(statusFetcher.findByStatuses(AppType.WORKFLOW, types));
				}
				if (statusFetcher.existsResource(R.string.app_mail)) {
					list.addAll(statusFetcher.findByStatuses(AppType.MAIL, types));
				}
				countByStatus(list);
			} catch (KunaiException kException) {
				// On failure both counts stay zero, so both notifications are cancelled below.
				Logger.warning(kException);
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

	private void countByStatus(List<TransferTask> pendingItemList) {
		for (TransferTask item : pendingItemList) {
			// Items whose type is an error status count as errors; every other item counts as
			// waiting.
			if (ErrorStatusFilter.isErrorStatus(item.getStatus())) {
				errorCount++;
			} else {
				waitingCount++;
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void showStatusNotification(int iconResource, int count) {
		if (count > 0) {
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, PendingListActivity.class), 0);
			String text = String.format(getString(R.string.notification_pending_content), count);
			Notification notification = NotificationHelper.createNotificationBuilder(this).setSmallIcon(iconResource).setTicker(getText(R.string.notification_title)).setWhen(0)
					.setContentTitle(getText(R.string.notification_title)).setContentText(text).setContentIntent(pendingIntent).build();
			// The icon resource doubles as the notification id, so waiting and error notices are
			// separate and each is cancelled by its own id.
			NotificationHelper.postNotification(this, iconResource, notification);
		} else {
			NotificationHelper.cancel(this, iconResource);
		}
	}
}
