package com.cybozu.kunailite;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;

import com.cybozu.kunailite.common.constant.ServiceRefCount;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.NotificationHelper;
import com.cybozu.kunailite.notify.NotificationCounter;
import com.cybozu.kunailite.ui.NotificationListActivity;

/**
 * 通知フッターを管理するService
 */
public class KunaiNotificationService extends Service {
	private final String swipeAction = "swipe_noti";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// This action is the notification's delete intent, so swiping the notification away
			// turns off status-bar display.
			if (swipeAction.equals(intent.getAction())) {
				androidx.core.app.h.b("NotificationList", "show_noti_in_status_bar", false, this);
			}
			// Cancel first so that a zero count or a disabled setting leaves no stale
			// notification.
			NotificationHelper.cancel(this, R.string.notification_content);
			boolean showInStatusBar = androidx.core.app.h.a("NotificationList", "show_noti_in_status_bar", true, this);
			if (showInStatusBar) {
				synchronized (this) {
					int count = countUnread();
					if (count > 0) {
						// Distinct request codes keep the content and delete PendingIntents from
						// replacing each other.
						PendingIntent pendingIntent = PendingIntent.getActivity(this, R.string.notification_content, new Intent(this, NotificationListActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
						String text = String.format(getString(R.string.notification_content), count);

						Intent intent2 = new Intent(swipeAction);
						intent2.setClass(this, KunaiNotificationService.class);
						PendingIntent pendingIntent2 = PendingIntent.getService(this, R.string.notification_title, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
						Notification noti = new NotificationCompat.Builder(this).setContentIntent(pendingIntent).setDeleteIntent(pendingIntent2).setSmallIcon(R.drawable.notification).setColor(getResources().getColor(R.color.background_blue)).setTicker(getText(R.string.notification_title)).setWhen(0).setAutoCancel(false).setContentTitle(getText(R.string.notification_title)).setContentText(text).build();
						NotificationHelper.postNotification(this, R.string.notification_content, noti);
					}
				}
			}
		}
		// Decremented on every start, including a null intent; the service stops only when the
		// count reaches exactly zero.
		ServiceRefCount.notificationCount--;
		if (ServiceRefCount.notificationCount == 0) {
			stopSelf();
		}
		return Service.START_REDELIVER_INTENT;
	}

	private int countUnread() {
		int count = 0;
		NotificationCounter syncTask = new NotificationCounter(this);
		try {
			// A failure is logged and counts as zero unread, so nothing is shown.
			count = syncTask.countUnread();
		} catch (KunaiException kException) {
			Logger.warning(kException);
		}
		return count;
	}
}
