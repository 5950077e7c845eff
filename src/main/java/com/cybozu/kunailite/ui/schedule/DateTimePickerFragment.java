/*
 * Date-and-time picker dialog that edits either the start or the end of a ScheduleRecord and keeps
 * the end from falling before the start. In this record the start date and time sit in host and
 * color, and the end date and time sit in category and start. onCreate reads the record, the
 * is_end flag and minute_interval from the arguments and splits the chosen side into calendar
 * fields. onCreateDialog builds the picker from those fields. onDateTimeSet writes the pick back
 * and reports the changed record to the target fragment through FollowResultCallback.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.ui.DateTimePickerDialog;
import com.cybozu.kunailite.common.ui.OnDateTimeSetListener;
import com.cybozu.kunailite.schedule.bean.ScheduleRecord;

import java.util.Calendar;

public class DateTimePickerFragment extends DateTimeFragment implements OnDateTimeSetListener {
    private ScheduleRecord  timeSetting;
    private FollowResultCallback  callback;
    private int year, month, day, hour, minute;
    /**
     * Step between selectable minutes; the value 1 stays only when there are no arguments.
     */
    private int minuteInterval = 1;
    private boolean isEnd = false;

    public void onDateTimeSet(DatePicker view, TimePicker time, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minuteOfHour) {
        final Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour);
        String date = KunaiCommonUtil.formatDateMillis(c.getTimeInMillis(), "yyyy/MM/dd(E)");
        String strTime = KunaiCommonUtil.padTwoDigits(hourOfDay) + ":" + KunaiCommonUtil.padTwoDigits(minuteOfHour);

        Calendar old;
        if (isEnd) {
            // For an end pick, old holds the current start.
            old = parseDateTime(timeSetting.getHost(), timeSetting.getColor(), isEnd);

            timeSetting.setCategory(date);
            timeSetting.setAllDay(false);
            timeSetting.setStart(strTime);

            //開始時間が終了時間より後だった場合はパラメータを初期化
            if (old.after(c)) {
                timeSetting.setCategory(timeSetting.getHost());
                timeSetting.setStart(timeSetting.getColor());
            }
        } else {
            timeSetting.setHost(date);
            timeSetting.setColor(strTime);

            //開始時間が終了時間より後だった場合はパラメータを初期化
            old = parseDateTime(timeSetting.getCategory(), timeSetting.getStart(), isEnd);
            // For a start pick, old holds the current end; an end earlier than the new start is
            // pulled up to the start, so both sides then match.
            if (old.before(c)) {
                timeSetting.setCategory(timeSetting.getHost());
                timeSetting.setStart(timeSetting.getColor());
            }
        }

        // When the cast in onCreate failed, the record is still changed but nobody is notified.
        if (callback != null) {
            Bundle result = new Bundle();
            result.putSerializable("timeSettingBean", timeSetting);
            callback.onResult(getTargetRequestCode(), Activity.RESULT_OK, result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Calendar c;
        if (args != null) {
            timeSetting = (ScheduleRecord) args.getSerializable("timeSettingBean");

            isEnd = args.getBoolean("is_end", false);
            if (isEnd) {
                c = parseDateTime(timeSetting.getCategory(), timeSetting.getStart(), isEnd);
            } else {
                c = parseDateTime(timeSetting.getHost(), timeSetting.getColor(), isEnd);
            }

            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DATE);
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            // minute_interval must be present and nonzero. A missing key reads as 0, and getArguments()
            // divides by it.
            minuteInterval = args.getInt("minute_interval");
        }

        try {
            // A target that is not a FollowResultCallback throws ClassCastException, which is only
            // printed; with no target fragment the cast yields null.
            callback = (FollowResultCallback)getTargetFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedinstancestate) {
        // Integer division of the minute by the step. Example: minute 50 with an interval of 15
        // gives 3, and with an interval of 1 the minute is unchanged.
        minute /= minuteInterval;
        return new DateTimePickerDialog(getActivity(), this, true, year, month, day, hour, minute, minuteInterval);
    }
}
