/*
 * Opens the detail of one event from the calendar list: a Bundle built from the adapter's activity
 * and the event is handed to a new ScheduleFollowFragment, which is added over the hidden owner
 * fragment.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.view.View;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.schedule.bean.EventBean;

/**
 * Click listener that shows the schedule fragment for an event.
 */
class OpenDetailListener implements View.OnClickListener {
  final CalendarListAdapter host;

  final EventBean event;

  OpenDetailListener(CalendarListAdapter adapter, EventBean bean) {
    host = adapter;
    event = bean;
  }

  @Override
  public void onClick(View v) {
    Bundle b = androidx.core.app.h.a(host.activity, event);
    androidx.fragment.app.FragmentTransaction ft = host.owner.getFragmentManager().beginTransaction();
    // The back stack entry lets back remove the detail fragment and show the owner again.
    ft.addToBackStack(null);
    ft.hide(host.owner);
    ft.add(R.id.container, ScheduleFollowFragment.newInstance(b));
    // Commits even if the activity has already saved its state.
    ft.commitAllowingStateLoss();
  }
}
