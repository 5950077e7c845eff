/*
 * Flips the owner's sort flag, reverses its follow list in place, records a usage event and then
 * redraws through showFollows.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.prefs.ScheduleDetailUsageLogger;

import java.util.Collections;

class SortToggleClickListener implements View.OnClickListener {
    final ScheduleFollowFragment owner;

    SortToggleClickListener(ScheduleFollowFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        this.owner.ascendingOrder = !this.owner.ascendingOrder;
        // Reversing rather than re-sorting assumes the list is still in the previous order. A list
        // with 0 or 1 entry is left untouched.
        if(!KunaiCommonUtil.isCollectionEmpty(owner.followList) && owner.followList.size() > 1) {
            Collections.reverse(owner.followList);
        }

        ScheduleDetailUsageLogger.getInstance().record("ScheduleDetailCommentSortChange", "", owner.getActivity());
        ScheduleFollowFragment.showFollows(this.owner);
    }
}
