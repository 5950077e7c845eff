/*
 * Click handler that records a facility add-schedule usage event and then opens the schedule edit
 * screen. The screen receives a CheckBoxBean built from the owning facility fragment under the
 * "afference" extra.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Intent;
import android.view.View;

import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.prefs.FacilitiesUsageLogger;
import com.cybozu.kunailite.ui.ScheduleEditActivity;

class AddScheduleListener implements View.OnClickListener
{
    AddScheduleListener(FacilityInfoFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        // The usage record is written before the screen opens. It passes an empty detail string
        // and the owner's activity.
        FacilitiesUsageLogger.getInstance().record("FacilitiesAddSchedule", "", owner.getActivity());
        Intent intent = new Intent();
        CheckBoxBean args = FacilityInfoFragment.createCheckBoxBean(owner);
        intent.setClass(owner.getActivity(), ScheduleEditActivity.class);
        intent.putExtra("afference", args);
        owner.getActivity().startActivity(intent);
    }
    
    final FacilityInfoFragment owner;
}
