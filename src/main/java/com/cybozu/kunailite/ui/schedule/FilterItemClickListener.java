/*
 * Handles a tap on an app filter row. It records a usage event and switches the owning
 * notification list to the module key at that position. It then rewrites the pull-refresh header
 * text, resets the date filter to all, refreshes the menu and reloads the list.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.AdapterView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.constant.DateRange;
import com.cybozu.kunailite.prefs.NotificationUsageLogger;

class FilterItemClickListener implements AdapterView.OnItemClickListener {
    final NotificationListFragment owner;

    FilterItemClickListener(NotificationListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        NotificationUsageLogger logger = NotificationUsageLogger.getInstance();
        logger.record("NotificationUsageFilterApp", "", this.owner.getActivity());
        // position indexes appKeys directly, so the row order must match the order of appKeys.
        String key = (String)this.owner.appKeys.get(position);
        this.owner.moduleKey = key;
        String syncingFormat = this.owner.getString(R.string.syncing);
        String ofFormat = this.owner.getString(R.string.of);
        String moduleTitle = NotificationListFragment.resolveTitle(this.owner, this.owner.moduleKey);
        String notificationName = this.owner.getString(R.string.module_notification);
        Object[] ofArgs = new Object[]{moduleTitle, notificationName};
        // The of string is formatted with the module title and the notification name, and that
        // result becomes the only argument of the syncing string.
        String target = String.format(ofFormat, ofArgs);
        Object[] syncingArgs = new Object[]{target};
        String syncInfo = String.format(syncingFormat, syncingArgs);
        this.owner.refreshHeader.setSyncInfo(syncInfo);
        this.owner.filterType = DateRange.ALL;
        this.owner.refreshMenu();
        this.owner.loadNotifications();
    }
}
