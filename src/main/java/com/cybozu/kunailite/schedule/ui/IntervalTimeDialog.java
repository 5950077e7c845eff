/*
 * An AlertDialog holding two TimePickers, one for a start time and one for an end or period time;
 * it snaps the picked end minute to a fixed interval and reports all four values when OK is
 * pressed. The constructor seeds the pickers and the four package-visible start and end fields,
 * builds intervalOptions and attaches StartTimeChangedListener and PeriodTimeChangedListener.
 * Those listeners write corrected values back into the fields and call updateLabels. Saved
 * instance state carries the same four fields.
 */
package com.cybozu.kunailite.schedule.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.ui.schedule.FreeTimeSearchFragment;

/**
 * 时间端选择的对话框
 * Dialog box for interval-based time range selection
 * 
 */
public class IntervalTimeDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final TimePicker timePicker;
    private final TimePicker periodPicker;
    private final TimeRangeListener callback;    
    private final Context context;
    private final TextView timeText;
    private final TextView periodText;
    /**
     * PeriodTimeChangedListener reads intervalMinutes and intervalOptions to snap the end minute.
     */
    final int intervalMinutes;
    final int[] intervalOptions;
    /**
     * The current start and end selections, changed by the picker listeners and shown by
     * updateLabels.
     */
    int startHour;
    int startMinute;
    int endHour;
    int endMinute;
    
    public IntervalTimeDialog(Context context, TimeRangeListener timeRangeCallBack,
            boolean isCurrentHour24,int startHour, int startMinute, int endHour, int endMinute, int intervalMinutes) {
        super(context);
        this.context = context;
        this.callback = timeRangeCallBack;
        this.startHour=startHour;
        this.startMinute=startMinute;
        this.endHour=endHour;
        this.endMinute=endMinute;
        setButton(context.getString(android.R.string.ok),this);
        // Cancel has no listener, so it only closes the dialog and sends nothing back.
        setButton2(context.getString(android.R.string.cancel), (OnClickListener) null);
        LayoutInflater layoutInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View periodView = layoutInflate.inflate(R.layout.schedule_period_time_picker, null);
        setView(periodView);
        timePicker = (TimePicker) periodView.findViewById(R.id.period_time_picker_time_picker);
        timePicker.setIs24HourView(isCurrentHour24);
        timePicker.setCurrentHour(this.startHour);
        timePicker.setCurrentMinute(this.startMinute);
        periodPicker = (TimePicker) periodView.findViewById(R.id.period_time_picker_period_picker);
        periodPicker.setIs24HourView(isCurrentHour24);
        periodPicker.setCurrentHour(this.endHour);
        periodPicker.setCurrentMinute(this.endMinute);
        timeText = (TextView) periodView.findViewById(R.id.period_time_picker_time_text);
        periodText = (TextView) periodView.findViewById(R.id.period_time_picker_period_text);
        timePicker.setOnTimeChangedListener(new StartTimeChangedListener(this));
        periodPicker.setOnTimeChangedListener(new PeriodTimeChangedListener(this));
        // An interval of 0 falls back to 5 minutes. intervalOptions holds one entry per step in
        // the hour, plus one more when 60 is not a multiple of the interval: 15 gives {0, 15, 30,
        // 45} and 25 gives {0, 25, 50}.
        int intervalMinutes2 = intervalMinutes;
        if(intervalMinutes2==0){
            intervalMinutes2=5;
        }
        this.intervalMinutes = intervalMinutes2;
        int mod = 60 %intervalMinutes2;
        int pos = 60 /intervalMinutes2;
        if(mod!=0){
            pos++;
        }
        intervalOptions=new int[pos];
        for(int i=0;i<pos;i++){
            intervalOptions[i]=i*intervalMinutes2;
        }
        setTitle(context.getString(R.string.sc_interval_time));
        // Labels are filled once here after the fields are set, and again after each listener
        // change or restore.
        updateLabels();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The callback must be a FreeTimeSearchFragment, because TimeRangeListener declares no
        // methods and the cast would fail otherwise. Clearing focus first commits any value still
        // being typed into a picker before it is read.
        if(callback != null) {
            timePicker.clearFocus();
            periodPicker.clearFocus();
            ((FreeTimeSearchFragment) callback).setTimeRange(timePicker.getCurrentHour(),
                    timePicker.getCurrentMinute(),
                    periodPicker.getCurrentHour(),
                    periodPicker.getCurrentMinute());
        }
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These keys must match the ones written in onSaveInstanceState; only the labels are
        // refreshed from the restored fields.
        startHour=savedInstanceState.getInt("year");
        startMinute=savedInstanceState.getInt("month");
        endHour=savedInstanceState.getInt("day");
        endMinute=savedInstanceState.getInt("minute");
        updateLabels();
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle onSaveInstanceState = super.onSaveInstanceState();
        onSaveInstanceState.putInt("year", startHour);
        onSaveInstanceState.putInt("month", startMinute);
        onSaveInstanceState.putInt("day", endHour);
        onSaveInstanceState.putInt("minute", endMinute);
        return onSaveInstanceState;
    }

    /**
     * Each format string receives two integers, so both string resources must take two numeric
     * arguments.
     */
    final void updateLabels() {
        String timeFormater = context.getString(R.string.sc_free_time_from_to_dialog);
        String timeStr = String.format(timeFormater, startHour, startMinute);
        String periodFormater = context.getString(R.string.sc_free_time_period);
        String periodStr = String.format(periodFormater, endHour, endMinute);
        timeText.setText(timeStr);
        periodText.setText(periodStr);
    }
}
