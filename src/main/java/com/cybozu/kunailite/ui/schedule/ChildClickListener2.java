/*
 * Forwards a tap on a child row of the notification list to NotificationListFragment.openItem,
 * passing the row view's tag and its view id.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.ExpandableListView;

class ChildClickListener2 implements ExpandableListView.OnChildClickListener {
    final NotificationListFragment owner;

    ChildClickListener2(NotificationListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onChildClick(
        final ExpandableListView parent,
        final View view,
        final int groupPosition,
        final int childPosition,
        final long id) {
        NotificationListFragment.openItem(
            this.owner,
            view.getTag(),
            view.getId());
        // Returning false leaves the click unconsumed, so the list's default child-click handling
        // still runs.
        return false;
    }
}
