package com.cybozu.kunailite.ui.schedule;

import android.view.View;

/**
 * Opens the new-event screen for the owning edit fragment.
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
    ScheduleEditFragment.openNewEventScreen(owner);
  }
}
