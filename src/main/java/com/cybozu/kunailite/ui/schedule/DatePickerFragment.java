/*
 * Lets the user pick a day for the begin or the end of a ScheduleRecord, where getHost holds the
 * begin text and getCategory holds the end text. onCreate seeds the picker from the side that
 * is_end selects. onDateSet writes the picked day back, keeps the end from falling before the
 * begin, and then sends the record to the target fragment in a Bundle.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.ScheduleRecord;

import java.util.Calendar;

/**
 * 日付選択ダイアログ
 */
public class DatePickerFragment extends DateTimeFragment implements DatePickerDialog.OnDateSetListener {
    private ScheduleRecord timeSettingBean;
    private FollowResultCallback callback;
    /** 終了日の選択か */
    private boolean isEndTime = false;

    private int year;
    private int month;
    private int day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            timeSettingBean = (ScheduleRecord) args.getSerializable("timeSettingBean");
            Calendar calendar;
            isEndTime = args.getBoolean("is_end", false);
            if (isEndTime) {
                calendar = parseDate(timeSettingBean.getCategory());
            } else {
                calendar = parseDate(timeSettingBean.getHost());
            }
            // Without arguments these stay 0. Calendar.MONTH is zero-based, which matches what
            // DatePickerDialog takes.
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
        }

        try {
            // A target that is not a FollowResultCallback throws ClassCastException here, which is
            // printed; callback then stays null and onDateSet sends no result.
            callback = (FollowResultCallback) getTargetFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // タイトルにアイコンつき
        final TitledDatePickerDialog dp = new TitledDatePickerDialog(this, getActivity(), this, year, month, day);
        dp.setIcon(R.drawable.common_dialog_time);
        return dp;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // set(year, month, day) leaves the current time of day in place, so cal carries it into
        // the comparisons below.
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);
        String resultStr = KunaiCommonUtil.formatDateMillis(cal.getTimeInMillis(), "yyyy/MM/dd(E)");

        if (isEndTime) {
            Calendar beginCal = parseDate(timeSettingBean.getHost());

            timeSettingBean.setCategory(resultStr);
            timeSettingBean.setAllDay(false);

            // If the picked end is earlier than the begin, the end is reset to the begin text. For
            // example, an end picked one day before the begin lands on the begin day.
            if (beginCal.after(cal)) {
                timeSettingBean.setCategory(timeSettingBean.getHost());
            }
        } else {
            timeSettingBean.setHost(resultStr);

            Calendar endCal = parseDate(timeSettingBean.getCategory());
            // A new begin after the stored end pulls the end to the same text.
            if (endCal.before(cal)) {
                timeSettingBean.setCategory(timeSettingBean.getHost());
            }
        }

        if (callback != null) {
            Bundle result = new Bundle();
            result.putSerializable("timeSettingBean", timeSettingBean);
            callback.onResult(getTargetRequestCode(), Activity.RESULT_OK, result);
        }
    }
}
