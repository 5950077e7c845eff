/*
 * Forwards a click on any view to NotificationListFragment.confirmReadAll, passing the fragment
 * given at construction.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class ClickListener implements View.OnClickListener {
    final NotificationListFragment owner;

    ClickListener(NotificationListFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        NotificationListFragment.confirmReadAll(owner);
    }
}
