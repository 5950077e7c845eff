/*
 * On click, records a usage entry for the facility-requirements search, then opens the owning
 * FreeTimeSearchFragment's facility condition dialog.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.ScheduleSearchUsageLogger;

class SearchFacilityClickListener implements View.OnClickListener
{
    final FreeTimeSearchFragment owner;

    SearchFacilityClickListener(FreeTimeSearchFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        // The key string is passed exactly as written, including its trailing space.
        ScheduleSearchUsageLogger.getInstance().record(
                "ScheduleSearchFacilityRequirements ", "", owner.getActivity());
        FreeTimeSearchFragment.showFacilityConditionDialog(owner);
    }
}
