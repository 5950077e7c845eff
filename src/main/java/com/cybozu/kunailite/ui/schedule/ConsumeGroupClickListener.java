/*
 * Swallows every group click on an expandable list by returning true, which keeps the list from
 * expanding or collapsing that group.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.ExpandableListView;

class ConsumeGroupClickListener implements ExpandableListView.OnGroupClickListener {
    ConsumeGroupClickListener(PendingListFragment domain) {
        super();
    }

    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        return true;
    }
}
