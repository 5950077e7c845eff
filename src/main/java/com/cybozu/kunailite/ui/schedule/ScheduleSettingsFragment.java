/*
 * Settings screen for the schedule sync period, the alarm lead time and the signature.
 * onViewCreated finds the views, routes their clicks to onClick and hides the sync and signature
 * rows when type is above 2. onResume loads the user settings and fills the labels. onClick opens
 * a single-choice dialog, a number-picker dialog or the signature activity. onPause saves the
 * settings and, when the value read again differs from type, deletes or refetches local schedule
 * data.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.ScheduleFollowSignActivity;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.task.ScheduleFetchLauncher;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

public class ScheduleSettingsFragment extends OverflowMenuBase implements View.OnClickListener
{
    private LinearLayout syncPeriodLayout;
    private LinearLayout alarmPeriodLayout;
    private LinearLayout signLayout;
    private TextView     signText;

    TextView             syncPeriodText;
    TextView             alarmPeriodText;

    /**
     * Restored from saved state or read when the view is created. onPause compares it, and values
     * above 2 hide the sync and signature rows.
     */
    int                  type = 1;

    ScheduleItem         settings;
    /**
     * Position in syncPeriodValues that matches the stored start hour, used as the dialog's
     * preselected choice.
     */
    int                  syncPeriodIndex;
    String[]             syncPeriodLabels;
    String[]             syncPeriodValues;

    /**
     * Holds 61 labels, one for each picker value from 0 to 60.
     */
    String[]             alarmLabels;

    @Override
    public void onPause()
    {
        super.onPause();

        // Settings are saved before the type check, so values changed through the dialogs persist
        // whether or not the type changed.
        KunaiCommonUtil.saveSystemSettings(getActivity(), settings);

        Context context;
        // Read again here and compared with type, which was captured when the view was created or
        // restored from state.
        int preClassType = androidx.core.app.h.a("kunai_login_info", "init", 0, getActivity());

        // A changed login type clears or refetches the local schedule data
        if (preClassType != type)
        {
            context = getActivity();

            if (context != null)
            {
                // Value 4 deletes the local schedule database, value 5 starts a fetch, and any
                // other value does nothing.
                if (preClassType == 4)
                {
                    context.deleteDatabase("schedule.db");
                }
                else if (preClassType == 5)
                {
                    ScheduleFetchLauncher laucher = new ScheduleFetchLauncher(context);

                    laucher.execute();
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloaded on every resume, so changes made in the signature activity show when the user
        // returns.
        this.settings = KunaiCommonUtil.loadUserSettings(this.getActivity());
        signText.setText(settings.getContentType());

        this.syncPeriodLabels = this.getResources().getStringArray(R.array.sync_period);

        String[] values = this.getResources().getStringArray(R.array.sync_period_value);

        this.syncPeriodValues = values;

        // The sync period is kept in the start-hour field and matched against the parsed
        // sync_period_value entries.
        int syncPeriod = settings.getStartHour();
        int index;

        // Linear search; index ends at values.length when no entry matches.
        for (index = 0; index < values.length; index++)
        {
            if (Integer.parseInt(values[index]) == syncPeriod)
            {
                break;
            }
        }

        // No match falls back to the first label; for example, a stored 5 with values 1, 3, 7
        // gives index 0.
        if (index >= values.length)
        {
            this.syncPeriodIndex = 0;
        }
        else
        {
            this.syncPeriodIndex = index;

        }

        syncPeriodText.setText(syncPeriodLabels[syncPeriodIndex]);

        String[] alarmTitles = getResources().getStringArray(R.array.alarm_period_schedule);

        // Entry 0 comes straight from the resource. Entries 1 to 60 are the number followed by
        // alarmTitles[1] minus its first character. For example, a title of the form "1 min" turns
        // entry 15 into "15 min".
        this.alarmLabels = new String[61];
        this.alarmLabels[0] = alarmTitles[0];

        String res = alarmTitles[1];
        String suffix = res.substring(1);

        for (int i = 1; i < 61; i++)
        {
            alarmLabels[i] = i + suffix;
        }

        // Math.abs turns the stored end hour into a label index, so -15 and 15 both show label 15.
        // The value must lie between -60 and 60.
        String endHourText = alarmLabels[Math.abs(settings.getEndHour())];

        this.alarmPeriodText.setText(endHourText);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.bs_lay_setting_schedule_sync_period
                || v.getId() == R.id.bs_schedule_sync_period)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

            builder.setIcon(R.drawable.common_dialog_items).setTitle(R.string.bs_sync_period);
            // The checked row is syncPeriodIndex, and DialogChoiceListener2 handles the pick.
            builder.setSingleChoiceItems(R.array.sync_period, this.syncPeriodIndex, new DialogChoiceListener2(this));

            builder.create().show();
        }
        else if (v.getId() == R.id.bs_lay_setting_schedule_alarm_period
                || v.getId() == R.id.bs_schedule_alarm_period)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());

            builder.setIcon(R.drawable.common_dialog_time).setTitle(R.string.bs_alarm_period);
            LinearLayout layout = new LinearLayout(this.getActivity());

            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);

            // -1 is MATCH_PARENT here, and the -2 below is WRAP_CONTENT.
            ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(-1, -1);

            layout.setLayoutParams(lps);

            NumberPicker picker = new NumberPicker(this.getActivity());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-2, -2);

            picker.setLayoutParams(lp);
            picker.setGravity(Gravity.CENTER);
            // The range 0 to 60 gives 61 values, matching the 61 entries passed to
            // setDisplayedValues.
            picker.setMaxValue(60);
            picker.setMinValue(0);
            picker.setDisplayedValues(this.alarmLabels);
            picker.setValue(Math.abs(this.settings.getEndHour()));
            // Keeps the picker's text field from taking focus, so the value changes by scrolling
            // rather than typing.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener(new ValueChangeListener(this));

            layout.addView(picker);
            builder.setView(layout);

            builder.create().show();
        }
        else if (v.getId() == R.id.bs_lay_setting_sign
                || v.getId() == R.id.bs_tv_setting_sign)
        {
            this.startActivity(new Intent(this.getActivity(), ScheduleFollowSignActivity.class));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle)
    {
        // Keeps type across recreation, so onViewCreated restores it instead of reading it again.
        outBundle.putInt("type", type);
    }

    /**
     * Static hook that lets other classes update the alarm label, for example after the picker
     * value changes.
     */
    static void setAlarmPeriodText(ScheduleSettingsFragment fragment, String text)
    {
        fragment.alarmPeriodText.setText(text);
    }

    @Override
    public void populateItems(List result)
    {
        result.add(new TextItem(R.string.bs_scheduler_settings));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        return inflater.inflate(R.layout.base_bs_schedule_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state)
    {
        if (state != null)
        {
            type = state.getInt("type");
        }
        else
        {
            type = androidx.core.app.h.a("kunai_login_info", "init", 0, getActivity());

        }

        androidx.core.app.h.a("kunai_login_info", "init", 0, getActivity());

        this.syncPeriodLayout = (LinearLayout) view.findViewById(R.id.bs_lay_setting_schedule_sync_period);
        this.alarmPeriodLayout = (LinearLayout) view.findViewById(R.id.bs_lay_setting_schedule_alarm_period);
        this.signLayout = (LinearLayout) view.findViewById(R.id.bs_lay_setting_sign);
        this.signText = (TextView) view.findViewById(R.id.bs_tv_setting_sign);
        this.syncPeriodText = (TextView) view.findViewById(R.id.bs_schedule_sync_period);
        this.alarmPeriodText = (TextView) view.findViewById(R.id.bs_schedule_alarm_period);
        this.syncPeriodLayout.setOnClickListener(this);
        this.alarmPeriodLayout.setOnClickListener(this);
        this.signLayout.setOnClickListener(this);
        this.syncPeriodText.setOnClickListener(this);
        this.alarmPeriodText.setOnClickListener(this);

        // Types above 2 hide the sync range and signature rows with their headings; the alarm row
        // stays visible.
        if (this.type > 2)
        {
            this.syncPeriodLayout.setVisibility(View.GONE);
            view.findViewById(R.id.txt_sync_range).setVisibility(View.GONE);
            this.signLayout.setVisibility(View.GONE);
            view.findViewById(R.id.txt_sign).setVisibility(View.GONE);
        }
    }
}
