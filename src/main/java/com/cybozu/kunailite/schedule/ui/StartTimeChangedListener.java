/*
 * Takes a change from the start-time picker and adjusts the hour and minute against the dialog's
 * stored start values. It stores the result in the dialog, refreshes the dialog's labels and
 * writes any corrected value back to the picker.
 */
package com.cybozu.kunailite.schedule.ui;

import android.widget.TimePicker;

class StartTimeChangedListener implements TimePicker.OnTimeChangedListener {
    final com.cybozu.kunailite.schedule.ui.IntervalTimeDialog dialog ;
    StartTimeChangedListener(com.cybozu.kunailite.schedule.ui.IntervalTimeDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        com.cybozu.kunailite.schedule.ui.IntervalTimeDialog owner =dialog;
        int localStartHourOfDay = hourOfDay;
        int localMinute = minute;
        if (localStartHourOfDay > owner.startHour && localMinute < localStartHourOfDay) {
            localMinute = localStartHourOfDay;
        }
        if (localMinute < owner.startMinute && localMinute < localStartHourOfDay) {
            localStartHourOfDay = localMinute;
        }
        owner.startHour = localStartHourOfDay;
        if (localMinute != 59 && localMinute < 23) {
            owner.startMinute = localMinute;
        } else {
            owner.startMinute = 23;
        }
        owner.updateLabels();
        // Writing back only on a difference keeps the picker from being set to a value it already
        // shows, which could fire this listener again.
        if (view.getCurrentHour() != owner.startHour) {
            view.setCurrentHour(owner.startHour);
        }
        if (view.getCurrentMinute() != owner.startMinute) {
            view.setCurrentMinute(owner.startMinute);
        }
    }
}
