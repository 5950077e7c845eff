/*
 * A dialog fragment that edits one time field of a ScheduleRecord passed in its arguments. is_end
 * selects getStart and setStart; otherwise getColor and setColor are used. The stored time is
 * parsed into hour and minute and shown in a MinuteIntervalTimeDialog. On confirmation it is
 * written back as zero-padded HH:mm and sent with the record to the target's FollowResultCallback.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.ScheduleRecord;

public class TimeSettingFragment3 extends  DateTimeFragment implements TimePickerDialog.OnTimeSetListener {
    private ScheduleRecord timeSetting;
    private boolean editingEnd = false;
    private FollowResultCallback callback;
    /**
     * Defaults to 1, then onCreate replaces it with minute_interval. getInt yields 0 when that key
     * is absent, and both this class and the dialog divide by this value.
     */
    int minuteInterval = 1;
    private int startHour;
    private int startMinute;

    public TimeSettingFragment3() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        Bundle arguments = this.getArguments();
        if(arguments != null) {
            ScheduleRecord record = (ScheduleRecord)arguments.getSerializable("timeSettingBean");
            this.timeSetting = record;
            boolean isEnd = arguments.getBoolean("is_end", false);
            this.editingEnd = isEnd;
            String time;
            if(isEnd) {
                time = this.timeSetting.getStart();
            } else {
                time = this.timeSetting.getColor();
            }

            int[] parsed = this.parseTime(time, this.editingEnd);
            this.startHour = parsed[0];
            this.startMinute = parsed[1];
            this.minuteInterval = arguments.getInt("minute_interval");
        }

        try {
            // A target that isn't a FollowResultCallback throws ClassCastException here. The catch
            // leaves callback null, so onTimeSet still updates the record but reports nothing.
            this.callback = (FollowResultCallback)this.getTargetFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Turns the minute into a spinner index, truncating. 10:50 at interval 15 gives 50/15 = 3,
        // which the dialog shows as 45.
        this.startMinute /= this.minuteInterval;
        TimePickerDialog dialog = new MinuteIntervalTimeDialog(this, this.getActivity(), this, this.startHour, this.startMinute, true);
        dialog.setIcon(R.drawable.common_dialog_time);
        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String hour = KunaiCommonUtil.padTwoDigits(hourOfDay);
        String min = KunaiCommonUtil.padTwoDigits(minute);
        String time = hour + ":" + min;
        if(this.editingEnd) {
            this.timeSetting.setStart(time);
        } else {
            this.timeSetting.setColor(time);
        }

        if(this.callback != null) {
            Bundle result = new Bundle();
            result.putSerializable("timeSettingBean", this.timeSetting);
            // -1 is the value of Activity.RESULT_OK.
            this.callback.onResult(this.getTargetRequestCode(), -1, result);
        }

    }
}
