package com.cybozu.kunailite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Delete intent of the unread-notification icon: swiping the notification away turns off
 * status-bar display, as KunaiNotificationService does for its own swipe action.
 */
public final class KunaiRemoveNotificationReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		context.getSharedPreferences("NotificationList", Context.MODE_PRIVATE).edit()
				.putBoolean("show_noti_in_status_bar", false).commit();
	}
}
