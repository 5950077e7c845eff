/*
 * A time picker dialog whose minute spinner steps by the owner's minuteInterval. The spinner holds
 * indices from 0 to 60/interval - 1, shown as two-digit minute labels, while the minute field
 * keeps real minutes. onTimeChanged turns each index into minutes and retitles the dialog as
 * HH:mm. The positive button reports the current hour and that minute to the listener. If
 * reflection can't reach the spinner, the dialog falls back to raw minutes.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

class MinuteIntervalTimeDialog
        extends TimePickerDialog {
    final com.cybozu.kunailite.ui.schedule.TimeSettingFragment3 owner;
    private final TimePickerDialog.OnTimeSetListener listener;
    /**
     * Real minutes, never a spinner index.
     */
    private int minute;
    private TimePicker timePicker;
    /**
     * Set when the spinner couldn't be narrowed, so its values are already minutes and
     * onTimeChanged skips the multiply.
     */
    private boolean rawMinutes;

    public MinuteIntervalTimeDialog(com.cybozu.kunailite.ui.schedule.TimeSettingFragment3 owner, Context context,
                                    TimePickerDialog.OnTimeSetListener listener,
                                    int hourOfDay, int minuteStep, boolean is24HourView) {
        // The base dialog receives the minute as a spinner index. Real minutes are index times
        // minuteInterval, so index 2 at interval 15 gives 30, which the title shows.
        super(context, listener, hourOfDay, minuteStep, is24HourView);
        this.owner = owner;
        this.listener = listener;
        this.minute = minuteStep;
        minuteStep *= owner.minuteInterval;
        this.minute = minuteStep;
        updateTitle(hourOfDay, minuteStep);
    }

    private void updateTitle(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        this.setTitle(KunaiCommonUtil.formatDateMillis(calendar.getTimeInMillis(), "HH:mm"));

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        try {
            byte minutesPerHour = 60;
            // minuteInterval must be nonzero. At interval 15 the labels are 00, 15, 30 and 45, and
            // maxIndex is 60/15 - 1 = 3.
            int maxIndex = minutesPerHour / this.owner.minuteInterval - 1;
            ArrayList labels = new ArrayList();

            for (int value = 0; value < minutesPerHour; value += this.owner.minuteInterval) {
                labels.add(String.format("%02d", new Object[]{Integer.valueOf(value)}));
            }

            // The minute spinner is only reachable through the platform's internal view ids.
            Class idClass = Class.forName("com.android.internal.R$id");
            Field field = idClass.getField("timePicker");
            this.timePicker = (TimePicker) this.findViewById(field.getInt((Object) null));
            // 393216 is ViewGroup.FOCUS_BLOCK_DESCENDANTS.
            this.timePicker.setDescendantFocusability(393216);
            field = idClass.getField("minute");
            NumberPicker minutePicker = (NumberPicker) this.timePicker.findViewById(field.getInt((Object) null));
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(maxIndex);
            minutePicker.setDisplayedValues((String[]) labels.toArray(new String[0]));
        } catch (Exception e) {
            // Any failure leaves the spinner at its default range. If timePicker was never found
            // it stays null and onClick reports nothing. Otherwise the spinner shows real minutes.
            e.printStackTrace();
            if (this.timePicker != null) {
                this.rawMinutes = true;
                this.timePicker.setCurrentMinute(this.minute);
            }
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 is the positive button. The listener gets the converted minute, not the spinner's
        // index, because the base handling is not run.
        if (which == -1 && this.listener != null && this.timePicker != null) {
            this.timePicker.clearFocus();
            this.listener.onTimeSet(this.timePicker, this.timePicker.getCurrentHour(), this.minute);
        }

    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minuteIndex) {
        super.onTimeChanged(view, hourOfDay, minuteIndex);
        if (!this.rawMinutes) {
            // Index 3 at interval 15 becomes 45. In raw mode the value is already in minutes.
            minuteIndex *= this.owner.minuteInterval;
        }
        this.minute = minuteIndex;
        this.updateTitle(hourOfDay, minuteIndex);
    }

    // Intentionally does not call super.
    @Override
    protected void onStop() {
    }
}
