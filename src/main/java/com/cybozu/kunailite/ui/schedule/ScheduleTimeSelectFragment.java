/*
 * Screen for editing a schedule's time setting, held as a ScheduleRecord that arrives in the
 * arguments under "timeSettingBean". The two switches map to the record's enabled flag (all day)
 * and repeating flag (start only), and each tap keeps the two flags from both being set.
 * dismissPopup redraws the rows, texts and switches from the record after every change. Start and
 * end rows open TimeSettingFragment3 with the record and the minute interval; its result replaces
 * the record through onResult. OK returns the record to the calling activity with result code -1,
 * and Cancel just finishes.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.schedule.bean.ScheduleDetail;
import com.cybozu.kunailite.schedule.bean.ScheduleRecord;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;
import com.cybozu.kunailite.ui.toolbar.TextItem;
import com.cybozu.kunailite.ui.view.SwitchView;

import java.io.Serializable;
import java.util.List;

public class ScheduleTimeSelectFragment extends OverflowMenuBase
        implements View.OnClickListener, FollowResultCallback {
    private TextView startText;
    private TextView endText;
    private SwitchView allDaySwitch;
    private SwitchView startOnlySwitch;
    private RelativeLayout startLayout;
    private RelativeLayout allDayLayout;
    private RelativeLayout endLayout;
    private RelativeLayout startOnlyLayout;
    /**
     * The record being edited; the switches, texts and row visibility are always redrawn from it
     * by dismissPopup.
     */
    private ScheduleRecord timeSetting;
    /**
     * Step passed to the time picker; stays 1 unless the schedule setting supplies a value in
     * onActivityCreated.
     */
    private int minuteInterval = 1;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button ok = (Button)view.findViewById(R.id.confirm_bar_ok);
        Button cancel = (Button)view.findViewById(R.id.confirm_bar_cancel);
        this.endLayout = (RelativeLayout)view.findViewById(R.id.end_lay);
        this.allDayLayout = (RelativeLayout)view.findViewById(R.id.all_day);
        this.startOnlyLayout = (RelativeLayout)view.findViewById(R.id.start_only);
        this.allDaySwitch = (SwitchView)view.findViewById(R.id.checkbox_all_day);
        this.startOnlySwitch = (SwitchView)view.findViewById(R.id.checkbox_start_only);
        this.startText = (TextView)view.findViewById(R.id.start);
        this.endText = (TextView)view.findViewById(R.id.end);
        TextView allDayText = (TextView)view.findViewById(R.id.tx_all_day);
        TextView startOnlyText = (TextView)view.findViewById(R.id.tx_start_only);
        this.startLayout = (RelativeLayout)view.findViewById(R.id.start_lay);
        this.allDaySwitch.setOnClickListener(this);
        this.startOnlySwitch.setOnClickListener(this);
        this.startOnlyLayout.setOnClickListener(this);
        this.allDayLayout.setOnClickListener(this);
        this.endLayout.setOnClickListener(this);
        this.startLayout.setOnClickListener(this);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        if (args != null) {
            // Read before super.onCreate, so the record is in place before the base class runs.
            this.timeSetting = (ScheduleRecord)args.getSerializable("timeSettingBean");
        }
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        boolean start;
        boolean end;
        switch (i) {
            case R.id.end_lay:
                // The end row passes true as is_end and the start row passes false.
                this.openTimePicker(true);
                break;
            case R.id.start_lay:
                this.openTimePicker(false);
                break;
            case R.id.start_only:
            case R.id.checkbox_start_only:
                // The tap flips the start-only flag relative to the switch's current state.
                start = !this.startOnlySwitch.isChecked();
                this.timeSetting.setRepeating(start);
                // Example: enabled true and repeating false; a start-only tap sets repeating true,
                // so enabled is cleared to false here.
                start = this.timeSetting.isEnabled();
                // All day and start only exclude each other
                if (this.timeSetting.isEnabled() && this.timeSetting.isRepeating()) {
                    start = false;
                }
                this.timeSetting.setEnabled(start);
                this.dismissPopup();
                break;
            case R.id.all_day:
            case R.id.checkbox_all_day:
                // Mirrors the start-only case: turning all day on clears repeating. Example:
                // repeating true, a tap sets enabled true, then repeating becomes false.
                start = !this.allDaySwitch.isChecked();
                this.timeSetting.setEnabled(start);
                end = this.timeSetting.isRepeating();
                if (this.timeSetting.isEnabled() && this.timeSetting.isRepeating()) {
                    end = false;
                }
                this.timeSetting.setRepeating(end);
                this.dismissPopup();
                break;
            case R.id.confirm_bar_ok:
                Intent intent = new Intent();
                intent.putExtra("timeSettingBean", this.timeSetting);
                // -1 is the result code sent back to the caller together with the edited record.
                this.getActivity().setResult(-1, intent);
                this.getActivity().finish();
                break;
            case R.id.confirm_bar_cancel:
                // Cancel finishes without setting a result, so the caller gets no edited record.
                this.getActivity().finish();
        }
    }


    private void dismissPopup() {
        // Both rows are shown first, so hiding only reflects the current flags.
        this.startLayout.setVisibility(View.VISIBLE);
        this.endLayout.setVisibility(View.VISIBLE);
        // Example: enabled hides both time rows; repeating alone hides only the end row and keeps
        // the start row.
        if (this.timeSetting.isEnabled()) {
            this.startLayout.setVisibility(View.GONE);
            this.endLayout.setVisibility(View.GONE);
        }
        if (this.timeSetting.isRepeating()) {
            this.endLayout.setVisibility(View.GONE);
        }
        // The start text takes the record's getColor value and the end text its getStart value.
        this.startText.setText(this.timeSetting.getColor());
        this.endText.setText(this.timeSetting.getStart());
        this.startOnlySwitch.setChecked(this.timeSetting.isRepeating());
        this.allDaySwitch.setChecked(this.timeSetting.isEnabled());
    }


    @Override
    public void populateItems(List items) {
        items.add(new TextItem(R.string.sc_edit_time_setting_title));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_time_select, container, false);
    }


    private void openTimePicker(boolean end) {
        // Copies of the fields are read here, so the picker receives the values current at the
        // tap.
        int minuteInterval = this.minuteInterval;
        ScheduleRecord timeSetting = this.timeSetting;
        TimeSettingFragment3 fragment = new TimeSettingFragment3();
        Bundle param = new Bundle();
        param.putBoolean("is_end", end);
        param.putSerializable("timeSettingBean", timeSetting);
        param.putInt("minute_interval", minuteInterval);
        fragment.setArguments(param);
        // Request code 0 marks this fragment as the target that receives the picker's result
        // through onResult.
        fragment.setTargetFragment(this, 0);
        fragment.show(this.getFragmentManager(), null);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Draws the screen from the record before the schedule setting is loaded.
        this.dismissPopup();
        ScheduleDetail scheduleSetting;
        String minuteInterval;
        try {
            ScheduleRepository rep = new ScheduleRepository(this.getActivity());
            scheduleSetting = rep.getScheduleSetting();
        } catch (KunaiException e) {
            // A failed load shows a dialog, and the minute interval keeps its default.
            e.buildDialogWithClose(this.getActivity(), true).show();
            scheduleSetting = null;
        }

        if (scheduleSetting != null) {
            // The interval comes from the setting's getNote string and is parsed only when
            // androidx.core.app.h.e returns false for it.
            minuteInterval = scheduleSetting.getNote();
            if (!androidx.core.app.h.e(minuteInterval)) {
                int interval = Integer.parseInt(minuteInterval);
                this.minuteInterval = interval;
            }
        }

        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // Only a -1 result carrying data replaces the record; any other result keeps the current
        // one.
        if (resultCode == -1 && data != null) {
            Serializable serial = data.getSerializable("timeSettingBean");
            this.timeSetting = (ScheduleRecord)serial;
            this.dismissPopup();
        }

    }
}
