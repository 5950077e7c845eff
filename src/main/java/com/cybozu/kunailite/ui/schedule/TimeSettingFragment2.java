/*
 * Edits a schedule time setting passed in as the timeSettingBean argument and returns it to the
 * calling activity. Clicks on the two switches update the bean's flags and refresh the start and
 * end texts. Clicks on the start or end row open a picker fragment targeted back at this fragment,
 * whose onResult replaces the bean. OK sends the bean back as the activity result, and cancel
 * finishes without it. onActivityCreated loads the minute interval that the date-time picker uses.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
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

import java.util.List;

/**
 * 设置一天中的时间
 */
public class TimeSettingFragment2 extends OverflowMenuBase implements View.OnClickListener, FollowResultCallback {
    /**
     * Every method here shares this bean; it is what the pickers receive and what OK returns.
     */
    private ScheduleRecord timeSetting;
    private RelativeLayout endLayout;
    private RelativeLayout startLayout;
    private RelativeLayout allDayLayout;
    private RelativeLayout startOnlyLayout;
    private SwitchView allDaySwitch;
    private SwitchView startOnlySwitch;
    private TextView startText;
    private TextView endText;
    /**
     * Minute step for the date-time picker. It stays 1 unless the stored setting supplies a
     * number.
     */
    private int minuteInterval = 1;

    /**
     * 打开时间选择器
     *
     * @param isEnd 是否为结束时间
     */
    private void openTimePicker(boolean isEnd) {
        DateTimeFragment fragment;
        // When isEnabled is true, a date-only picker opens without an interval; otherwise a
        // date-time picker opens and also gets minute_interval.
        if (timeSetting.isEnabled()) {
            ScheduleRecord bean = timeSetting;
            fragment = new DatePickerFragment();
            Bundle args = new Bundle();
            args.putBoolean("is_end", isEnd);
            args.putSerializable("timeSettingBean", bean);
            fragment.setArguments(args);
        } else {
            int interval = minuteInterval;
            ScheduleRecord bean = timeSetting;
            fragment = new DateTimePickerFragment();
            Bundle args = new Bundle();
            args.putBoolean("is_end", isEnd);
            args.putSerializable("timeSettingBean", bean);
            args.putInt("minute_interval", interval);
            fragment.setArguments(args);
        }
        // The target fragment lets the picker deliver its result to onResult.
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * 按当前设置刷新时间显示
     */
    private void dismissPopup() {
        // Both rows are made visible first, so turning the repeating flag off brings the end row
        // back.
        startLayout.setVisibility(View.VISIBLE);
        endLayout.setVisibility(View.VISIBLE);
        // When isEnabled is true, only getHost and getCategory are shown. Otherwise each gets a
        // second value appended after a space.
        if (timeSetting.isEnabled()) {
            startText.setText(timeSetting.getHost());
            endText.setText(timeSetting.getCategory());
        } else {
            startText.setText(timeSetting.getHost() + " " + timeSetting.getColor());
            endText.setText(timeSetting.getCategory() + " " + timeSetting.getStart());
        }
        if (timeSetting.isRepeating()) {
            endLayout.setVisibility(View.GONE);
        }
        // The switches mirror the bean after each change, and onClick reads the next state from
        // them.
        startOnlySwitch.setChecked(timeSetting.isRepeating());
        allDaySwitch.setChecked(timeSetting.isEnabled());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button confirmOk = (Button) view.findViewById(R.id.confirm_bar_ok);
        Button confirmCancel = (Button) view.findViewById(R.id.confirm_bar_cancel);
        endLayout = (RelativeLayout) view.findViewById(R.id.end_lay);
        allDayLayout = (RelativeLayout) view.findViewById(R.id.all_day);
        startOnlyLayout = (RelativeLayout) view.findViewById(R.id.start_only);
        allDaySwitch = (SwitchView) view.findViewById(R.id.checkbox_all_day);
        startOnlySwitch = (SwitchView) view.findViewById(R.id.checkbox_start_only);
        startText = (TextView) view.findViewById(R.id.start);
        endText = (TextView) view.findViewById(R.id.end);
        TextView allDayTx = (TextView) view.findViewById(R.id.tx_all_day);
        TextView startOnlyTx = (TextView) view.findViewById(R.id.tx_start_only);
        startLayout = (RelativeLayout) view.findViewById(R.id.start_lay);

        // Each row and its switch share one branch in onClick, so tapping either toggles the same
        // flag.
        allDaySwitch.setOnClickListener(this);
        startOnlySwitch.setOnClickListener(this);
        startOnlyLayout.setOnClickListener(this);
        allDayLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        confirmOk.setOnClickListener(this);
        confirmCancel.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments holding timeSettingBean are required, because dismissPopup dereferences the
        // bean in onActivityCreated.
        Bundle extras = getArguments();
        if (extras != null) {
            timeSetting = (ScheduleRecord) extras.getSerializable("timeSettingBean");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_bar_cancel:
                // No result is set, so the caller gets the Activity's default canceled result.
                getActivity().finish();
                break;
            case R.id.confirm_bar_ok:
                Intent result = new Intent();
                result.putExtra("timeSettingBean", timeSetting);
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
                break;
            case R.id.end_lay:
                openTimePicker(true);
                break;
            case R.id.start_lay:
                openTimePicker(false);
                break;
            case R.id.all_day:
            case R.id.checkbox_all_day:
                // The new value is the opposite of the switch's current state.
                boolean isAllDay = !allDaySwitch.isChecked();
                timeSetting.setEnabled(isAllDay);
                // Turning all-day on clears the repeating flag. With enabled true, the expression
                // is !repeating && repeating, which is always false. With enabled false, it keeps
                // repeating as it was.
                timeSetting.setRepeating(!(timeSetting.isEnabled() && timeSetting.isRepeating()) && timeSetting.isRepeating());
                dismissPopup();
                break;
            case R.id.start_only:
            case R.id.checkbox_start_only:
                boolean isStartOnly = !startOnlySwitch.isChecked();
                timeSetting.setRepeating(isStartOnly);
                // The mirror rule: turning repeating on clears isEnabled, and turning it off
                // leaves isEnabled unchanged.
                timeSetting.setEnabled(!(timeSetting.isEnabled() && timeSetting.isRepeating()) && timeSetting.isEnabled());
                dismissPopup();
        }
    }

    @Override
    public void populateItems(List list) {
        list.add(new TextItem(R.string.sc_edit_time_setting_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_time_select, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fills the texts from the bean before the interval is loaded; the interval only matters
        // once a picker opens.
        dismissPopup();
        ScheduleRepository repository = new ScheduleRepository(getActivity());
        try {
            ScheduleDetail detail = repository.getScheduleSetting();
            if (detail != null) {
                String minuteIntervalStr = detail.getNote();
                // Integer.parseInt throws NumberFormatException on non-numeric text, and only
                // KunaiException is caught here.
                if (!androidx.core.app.h.e(minuteIntervalStr)) {
                    minuteInterval = Integer.parseInt(minuteIntervalStr);
                }
            }
        } catch (KunaiException e) {
            // On failure a dialog with close is shown and minuteInterval stays 1.
            e.buildDialogWithClose(getActivity(), true).show();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        // Ignored unless the picker returned OK with data. The returned bean then replaces the
        // current one and the texts are refreshed.
        if (resultCode == Activity.RESULT_OK && data != null) {
            timeSetting = (ScheduleRecord) data.getSerializable("timeSettingBean");
            dismissPopup();
        }
    }
}
