/*
 * Applies the read/unread filter picked from the notification list's menu. It sets the owner's
 * readFilter from the tapped position and records a usage event. It then saves the filter,
 * refreshes the menu and reloads the notifications.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.AdapterView;

import com.cybozu.kunailite.prefs.NotificationUsageLogger;

/**
 *  OnItemClickListener for the read/unread filter selection of the notification list.
 */
class NotificationItemClickListener implements AdapterView.OnItemClickListener {
    final NotificationListFragment owner;


    NotificationItemClickListener(NotificationListFragment fragment) {
        this.owner = fragment;
    }


    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (position) {
            // Position 0 logs a mark-all-as-read event and sets filter 2; position 1 sets 0 and
            // position 2 sets 1, and both log a read/unread change.
            case 0:
                NotificationUsageLogger usageLogger = NotificationUsageLogger.getInstance();
                usageLogger.record("NotificationUsageMarkAllAsRead", "", this.owner.getActivity());
                this.owner.readFilter = 2;
                break;
            case 1:
                NotificationUsageLogger usageLogger2 = NotificationUsageLogger.getInstance();
                usageLogger2.record("NotificationUsageReadUnreadChange", "", this.owner.getActivity());
                this.owner.readFilter = 0;
                break;
            case 2:
                NotificationUsageLogger usageLogger3 = NotificationUsageLogger.getInstance();
                usageLogger3.record("NotificationUsageReadUnreadChange", "", this.owner.getActivity());
                this.owner.readFilter = 1;
                break;
        }
        // The filter is saved before the reload, so loadNotifications and the menu see the value
        // chosen here.
        NotificationListFragment.saveReadFilter(owner);
        this.owner.refreshMenu();
        this.owner.loadNotifications();
    }
}
