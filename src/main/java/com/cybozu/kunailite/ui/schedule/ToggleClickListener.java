/*
 * Flips the notification list's read filter between 0 and 1 and redraws the items. Any value other
 * than 0 becomes 0.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    private final NotificationListFragment owner;

    ToggleClickListener(NotificationListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.readFilter = owner.readFilter == 0 ? 1 : 0;
        owner.layoutItems();
    }
}
