/*
 * Click handler that unchecks every item in a MemberSelectFragment, after recording a usage event
 * chosen by list type and search mode.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.FacilitiesUsageLogger;
import com.cybozu.kunailite.prefs.UsageLogPrefs;

class ClearAllClickListener implements View.OnClickListener {
    final MemberSelectFragment owner;

    ClearAllClickListener(MemberSelectFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {

        // Type 1 records both a user event and a facility event, type 2 (as FacilitySelectFragment
        // returns) records only a facility event, and any other type records nothing. Search mode
        // picks the event name ending in Users or Facilities.
        int type = this.owner.getItemSpacing();
        if (type == 1) {
            if (this.owner.isSearchMode) {
                UsageLogPrefs.getInstance().saveUsage(
                        "UsersClearAllUsers", "",owner.getActivity());
            } else {
                UsageLogPrefs.getInstance().saveUsage(
                        "UsersClearAll", "",owner.getActivity()
                );
            }

            if (this.owner.isSearchMode) {
                FacilitiesUsageLogger.getInstance().record(
                        "FacilitiesClearAllFacilities", "",owner.getActivity());
            } else {
                FacilitiesUsageLogger.getInstance().record(
                        "FacilitiesClearAll", "",owner.getActivity());
            }
        }
        else if(type == 2){
            if (this.owner.isSearchMode) {
                FacilitiesUsageLogger.getInstance().record(
                        "FacilitiesClearAllFacilities", "",owner.getActivity());
            } else {
                FacilitiesUsageLogger.getInstance().record(
                        "FacilitiesClearAll", "",owner.getActivity());
            }
        }

        // Unchecking runs for every type, even when no usage event was recorded.
        MemberSelectFragment.setAllChecked(this.owner, false);
    }
}
