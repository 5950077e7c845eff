/*
 * Date picker dialog whose title always shows the picked date. The constructor sets the title from
 * the initial values, and onDateChanged updates it after the base class has handled each change.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.Calendar;

class TitledDatePickerDialog extends DatePickerDialog {
    public TitledDatePickerDialog(DatePickerFragment dialogFragment, Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        updateTitle(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        updateTitle(year, month, day);
    }

    /**
     * The title shows the picked date as yyyy/MM/dd and follows every change.
     */
    private void updateTitle(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // month is zero-based, as both DatePicker and Calendar use it, so 0 is January; the time
        // of day stays at now but is not part of the yyyy/MM/dd title.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        setTitle(KunaiCommonUtil.formatDateMillis(calendar.getTimeInMillis(), "yyyy/MM/dd"));
    }
}
