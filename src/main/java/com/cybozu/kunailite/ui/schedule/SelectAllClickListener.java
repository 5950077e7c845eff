/*
 * Click handler that checks every item in a MemberSelectFragment, after recording a usage event
 * chosen by list type and search mode.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.FacilitiesUsageLogger;
import com.cybozu.kunailite.prefs.UsageLogPrefs;

class SelectAllClickListener implements View.OnClickListener {
    final MemberSelectFragment owner;

    SelectAllClickListener(MemberSelectFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {

        // Type 1 records both a user event and a facility event, type 2 only a facility event, and
        // any other type nothing. Search mode picks the event name ending in Users or Facilities.
        int type = this.owner.getItemSpacing();
        if(type == 1){
            if (this.owner.isSearchMode) {
                UsageLogPrefs.getInstance().saveUsage(
                        "UsersSelectAllUsers", "",owner.getActivity());
            } else {
                UsageLogPrefs.getInstance().saveUsage(
                        "UsersSelectAll", "",owner.getActivity()
                );
            }

            if (this.owner.isSearchMode) {
                FacilitiesUsageLogger.getInstance().record(
                        "FacilitiesSelectAllFacilities", "",owner.getActivity());
            } else {
                FacilitiesUsageLogger.getInstance().record(
                        "FacilitiesSelectAll", "",owner.getActivity());
            }
        }else if(type == 2){
           if (this.owner.isSearchMode) {
                FacilitiesUsageLogger.getInstance().record(
                        "FacilitiesSelectAllFacilities", "",owner.getActivity());
            } else {
                FacilitiesUsageLogger.getInstance().record(
                        "FacilitiesSelectAll", "",owner.getActivity());
            }

        }


        // Checking runs for every type, whether or not an event was recorded.
        MemberSelectFragment.setAllChecked(this.owner, true);
    }
}
