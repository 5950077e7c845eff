/*
 * Handles a tap on a day cell in the ScheduleCalendarFragment grid. The cell's tag is its index
 * into scheduleBeans. The tapped day becomes currentDate and the today item is updated, then
 * ScheduleUtil.getMonthOffset decides whether the day lies in the shown month, a later month or an
 * earlier one, and each case updates the fragment differently.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.schedule.alarm.ScheduleUtil;
import com.cybozu.kunailite.schedule.bean.ScheduleBean;

/**
 * Displays a selected date column.
 */
class WeekCellClickListener implements View.OnClickListener {

    final ScheduleCalendarFragment fragment;

    WeekCellClickListener(ScheduleCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The tag must hold an integer string, or parseInt throws.
        int cellNum = Integer.parseInt(view.getTag().toString());

        // Indexes past the end of the bean list are ignored.
        if (cellNum < this.fragment.scheduleBeans.size()) {
            ScheduleBean scheduleBean = (ScheduleBean) this.fragment.scheduleBeans
                    .get(cellNum);
            this.fragment.currentDate = androidx.core.app.h.a(scheduleBean.getTitle());
            this.fragment.updateTodayItem();

            int seekPosition = ScheduleUtil.getMonthOffset(
                    this.fragment.year, this.fragment.month, scheduleBean);

            if (seekPosition == 0) {
                // date of current month location.
                ScheduleCalendarFragment.selectDay(this.fragment, cellNum, true);
            } else if (seekPosition > 0) {
                // next month location
                this.fragment.setCellsEnabled(false);
                // cellNum % 7 is the column within the week row; for example, cell 33 gives 5.
                this.fragment.highlightDay(cellNum % 7);
            } else {
                // previous month location
                this.fragment.setCellsEnabled(true);
                // Passes the index one row up; for example, cell 9 gives 2.
                this.fragment.showDay(cellNum - 7);
            }
        }
    }

}
