/*
 * Snaps the end picker's minute to the dialog's interval grid each time it changes. The direction
 * of the step is judged by comparing the new minute with the dialog's stored endMinute, and the
 * corrected time is then written back to both the picker and the dialog.
 */
package com.cybozu.kunailite.schedule.ui;

import android.widget.TimePicker;

class PeriodTimeChangedListener implements TimePicker.OnTimeChangedListener {
    final IntervalTimeDialog dialog;
    PeriodTimeChangedListener(IntervalTimeDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        int localEndMinute;
        dialog.endHour = hourOfDay;

        // 分を間隔の値に合わせる
        if (minute == 59) {
            localEndMinute=dialog.intervalOptions[dialog.intervalOptions.length-1];
        } else if(minute> dialog.endMinute) {
            int pos = minute /dialog.intervalMinutes;
            if(pos==dialog.intervalOptions.length-1){
                localEndMinute=dialog.intervalOptions[0];
            } else {
                localEndMinute=dialog.intervalOptions[pos+1];
            }
        } else if(minute< dialog.endMinute){
            int mod = minute %dialog.intervalMinutes;
            int pos = minute /dialog.intervalMinutes;
            if(mod!=0){
                pos++;
            }
            if(pos==0){
                localEndMinute=dialog.intervalOptions[0];
            } else {
                localEndMinute=dialog.intervalOptions[pos-1];
            }
        }else{
            localEndMinute=minute;
        }

        dialog.endMinute = localEndMinute;
        IntervalTimeDialog owner = dialog;
        // The picker is set only when its value differs, since setting it can fire this listener
        // again.
        if (view.getCurrentHour() != hourOfDay) {
            view.setCurrentHour(hourOfDay);
        }
        if (view.getCurrentMinute() != owner.endMinute) {
            view.setCurrentMinute(owner.endMinute);
        }
        dialog.updateLabels();
    }
}
