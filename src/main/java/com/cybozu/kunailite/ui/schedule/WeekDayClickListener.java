package com.cybozu.kunailite.ui.schedule;

import android.view.View;

/**
 * Click listener that opens the schedule edit fragment's day-of-week dialog.
 */
class WeekDayClickListener implements View.OnClickListener {
  final ScheduleEditFragment host;

  WeekDayClickListener(ScheduleEditFragment fragment) {
    host = fragment;
  }

  @Override
  public void onClick(View v) {
    ScheduleEditFragment.showWeekDayDialog(host);
  }
}
