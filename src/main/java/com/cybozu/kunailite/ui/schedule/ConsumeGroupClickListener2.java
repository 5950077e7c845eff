/*
 * Swallows group clicks in the notification list. Returning true marks each click as handled, so
 * the list never expands or collapses a group on tap.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.ExpandableListView;

class ConsumeGroupClickListener2 implements ExpandableListView.OnGroupClickListener {

    ConsumeGroupClickListener2(NotificationListFragment owner) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }
}
