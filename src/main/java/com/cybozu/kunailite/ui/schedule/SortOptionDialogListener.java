/*
 * Applies the range picked in the notification filter dialog to the owning notification page.
 * Indexes 0 to 4 map to all, today, yesterday, this week and last week. Then the module filter is
 * reset to all apps, the menu title is rebuilt, the menu is refreshed and notifications are
 * reloaded before the dialog closes.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;

import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.DateRange;

/**
 * Selects a range for listing notifications.
 */
class SortOptionDialogListener implements DialogInterface.OnClickListener {

    final NotificationFilterClickListener owner;

    SortOptionDialogListener(NotificationFilterClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {

        switch (index) {

        case 0:
            this.owner.owner.filterType = DateRange.ALL;
            break;

        case 1:
            this.owner.owner.filterType = DateRange.TODAY;
            break;

        case 2:
            this.owner.owner.filterType = DateRange.YESTERDAY;
            break;

        case 3:
            this.owner.owner.filterType = DateRange.CURWEEK;
            break;

        case 4:
            this.owner.owner.filterType = DateRange.PREWEEK;
            break;

        default:
            // Other indexes keep the current range.
        }

        // Runs for every index, including unmatched ones, so any pick resets the module filter to
        // all apps.
        this.owner.owner.moduleKey = AppType.ALL.getPrefix();
        // The title is rebuilt only after both filterType and moduleKey have changed, so it
        // reflects both.
        this.owner.owner.appMenu.setTitle(this.owner.owner.getItemSpacing());
        this.owner.owner.refreshMenu();
        this.owner.owner.loadNotifications();
        dialog.dismiss();
    }
}
