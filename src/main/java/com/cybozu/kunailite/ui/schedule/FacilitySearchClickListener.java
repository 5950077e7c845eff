/*
 * Records a usage event and wraps the owner's checkbox bean in a one-element list. It then opens
 * the target search result screen for the span from now to the coming Sunday, passing the list and
 * both times as extras.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Intent;
import android.view.View;

import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.prefs.FacilitiesUsageLogger;
import com.cybozu.kunailite.ui.ScheduleTargetSearchResultActivity;

import java.util.ArrayList;
import java.util.Calendar;

class FacilitySearchClickListener implements View.OnClickListener {
  final FacilityInfoFragment owner;

  FacilitySearchClickListener(FacilityInfoFragment owner){
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    FacilitiesUsageLogger.getInstance().record("FacilitiesSearchSchedule",
      "", owner.getActivity());
    CheckBoxBean checkBoxBean = FacilityInfoFragment.createCheckBoxBean(owner);
    ArrayList arrayList = new ArrayList(1);
    arrayList.add(checkBoxBean);
    long startTime = System.currentTimeMillis();
    Calendar calendar = Calendar.getInstance();
    // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). On a Wednesday (4), (8 - 4) % 7 =
    // 4, so the end is 4 × 86,400,000 ms after the start. On a Sunday, 7 % 7 = 0, so the end
    // equals the start.
    calendar.setTimeInMillis(startTime);
    // days until the next Sunday (0 when today is Sunday)
    long endTime = (8 - calendar.get(Calendar.DAY_OF_WEEK)) % 7 * 86400000L + startTime;

    Intent intent = new Intent();
    intent.setClass(owner.getActivity(), ScheduleTargetSearchResultActivity.class);
    intent.putParcelableArrayListExtra("searchList", arrayList);
    intent.putExtra("searchStartTime", startTime);
    intent.putExtra("searchEndTime", endTime);
    owner.getActivity().startActivity(intent);
  }

}
