/*
 * Forwards each click to ScheduleEditFragment.showMonthDayDialog for the fragment given at
 * construction, so each listener serves exactly one fragment.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

/**
 * Opens the owning edit fragment's day-of-month dialog.
 */
class ScheduleAddClickListener implements View.OnClickListener
{
  final ScheduleEditFragment owner;

  ScheduleAddClickListener(ScheduleEditFragment owner)
  {
    this.owner = owner;
  }

  @Override
  public void onClick(View v)
  {
    ScheduleEditFragment.showMonthDayDialog(owner);
  }
}
