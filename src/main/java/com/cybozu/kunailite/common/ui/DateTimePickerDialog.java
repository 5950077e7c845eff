/*
 * Shows a dialog with a date picker and a time picker whose minute wheel moves in fixed steps,
 * keeps the chosen date and time in fields, and mirrors them in the title as yyyy/MM/dd HH:mm
 * through one Calendar. The constructor sets up both pickers and their change callbacks.
 * onAttachedToWindow relabels the minute wheel with the stepped choices once the view is attached,
 * and the change callbacks update the fields and the title. The picker's minute value is then an
 * index into the steps, so the minute field holds index times step; OK passes the date, the hour
 * and that field to the listener.
 */
package com.cybozu.kunailite.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.ui.schedule.DateTimePickerFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日付時刻選択時のダイアログを表示します。
 *
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
        DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final OnDateTimeSetListener listener;
    private final Calendar calendar;
    /**
     * Month is zero-based, as for Calendar and DatePicker; minute holds the real minute, which
     * with a step is the picker's index multiplied by minuteStep.
     */
    private int year, month, day;
    private int hour, minute;
    /**
     * Minutes between minute choices; 1 means every minute, and it falls back to 1 if the minute
     * wheel cannot be relabelled.
     */
    private int minuteStep = 1;

    /**
     * コンストラクタ
     *
     * @param context      Context
     * @param theCallBack  OnDateTimeSetListener
     * @param is24HourView 24時間設定の場合ON
     * @param theYear      初期値として表示する年
     * @param theMonth     初期値として表示する月
     * @param theDay       初期値として表示する日
     * @param theHour      初期値として表示する時間
     * @param theMinute    初期値として表示する分
     * @param theMinuteStep 分数選択肢のstep(分間隔)
     */
    public DateTimePickerDialog(Context context, OnDateTimeSetListener theCallBack, boolean is24HourView, int theYear, int theMonth, int theDay,
                                int theHour, int theMinute, int theMinuteStep) {
        super(context);
        listener = theCallBack;
        this.year = theYear;
        this.month = theMonth;
        this.day = theDay;
        this.hour = theHour;
        this.minute = theMinute;

        // The calendar must exist before the first updateDisplay, which writes into it.
        calendar = Calendar.getInstance();

        updateDisplay(year, month, day, hour, minute);

        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
                (DialogInterface.OnClickListener) null);
        setIcon(R.drawable.common_dialog_time);

        // 日付と時間選択のビューをレイアウトから読み込む
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View pickerView = factory.inflate(R.layout.date_time_picker, null);
        setView(pickerView);

        // 日付選択をセットアップ
        datePicker = (DatePicker) pickerView.findViewById(R.id.DatePicker);
        datePicker.init(year, month, day, this);
        datePicker.setCalendarViewShown(false); // カレンダービューを無効にする
        // 時間選択をセットアップ
        timePicker = (TimePicker) pickerView.findViewById(R.id.TimePicker);
        timePicker.setIs24HourView(is24HourView);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(this);
        minuteStep = theMinuteStep;
        // The minute passed in is treated as a step index: with a step of 15 and theMinute 2, the
        // picker shows the third label and the field becomes 30.
        minute *= minuteStep;
        updateDisplay(year, month, day, hour, minute);
    }

    /**
     * タイトルとして表示される文字列の変更を行う。
     */
    private void updateDisplay(int year, int month, int day, int hour, int minutes) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        setTitle(KunaiCommonUtil.formatDateMillis(calendar.getTimeInMillis(), "yyyy/MM/dd HH:mm"));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // 分間隔に対応する分の選択肢をつくる。

            int maxMinute = (60 / minuteStep - 1);
            List<String> timeSelectList = new ArrayList<String>();
            for (int i = 0; i < 60; i += minuteStep) {
                timeSelectList.add(String.format("%02d", i));
            }
            // The minute wheel has no public accessor, so its view id is read by reflection from
            // the platform's internal id class; any failure lands in the catch below.
            final Class<?> classForId = Class.forName("com.android.internal.R$id");
            // TimePickerの子ビューにフォーカスさせない
            timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

            final Field field = classForId.getField("minute");
            // This local shadows the minute field; the catch block below sees the field again.
            final NumberPicker minute = (NumberPicker) timePicker.findViewById(field.getInt(null));
            // The range 0..maxMinute makes each wheel position an index into timeSelectList.
            minute.setMinValue(0);
            minute.setMaxValue(maxMinute);
            minute.setDisplayedValues(timeSelectList.toArray(new String[]{}));
        } catch (Exception ex) {
            ex.printStackTrace();
            // 分の選択肢を変更できない場合は1分間隔として扱う
            minuteStep = 1;
            // With a step of 1 the picker's minute is the real minute, so the stored minute is
            // shown directly.
            timePicker.setCurrentMinute(minute);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onClick(DialogInterface dialog, int which) {
        // Only OK reports a value; Cancel has a null listener and just dismisses.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            if (listener != null) {
                // The listener must be a DateTimePickerFragment, because the interface declares no
                // methods; the minute passed is the field, already multiplied by the step, not the
                // picker's index.
                timePicker.clearFocus();
                datePicker.clearFocus();
                ((DateTimePickerFragment) listener).onDateTimeSet(datePicker, timePicker, datePicker.getYear(), datePicker.getMonth(),
                        datePicker.getDayOfMonth(), timePicker.getCurrentHour(), minute);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onDateChanged(DatePicker view, int theYear, int theMonth, int theDay) {
        year = theYear;
        month = theMonth;
        day = theDay;

        // hour and minute are kept, so only the date part of the title changes.
        updateDisplay(year, month, day, hour, minute);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the date is stored in the bundle, so hour and minute come from the fields as they
        // are; init also registers this dialog as the date listener again.
        int year = savedInstanceState.getInt("year");
        int month = savedInstanceState.getInt("month");
        int day = savedInstanceState.getInt("day");
        DateTimePickerDialog.this.datePicker.init(year, month, day, this);
        updateDisplay(year, month, day, hour, minute);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // The date is read from the picker rather than the fields, so it matches what is on
        // screen.
        state.putInt("year", DateTimePickerDialog.this.datePicker.getYear());
        state.putInt("month", DateTimePickerDialog.this.datePicker.getMonth());
        state.putInt("day", DateTimePickerDialog.this.datePicker.getDayOfMonth());
        return state;
    }

    /**
     * {@inheritDoc}
     */
    public void onTimeChanged(TimePicker view, int theHour, int theMinut) {
        // The picker reports a step index, and multiplying gives the real minute: index 3 with
        // step 15 is 45.
        theMinut *= minuteStep;
        hour = theHour;
        minute = theMinut;
        updateDisplay(year, month, day, hour, minute);
    }

    @Override
    public void show() {
        super.show();
    }
}
