/*
 * Edits the sync options: how often to sync, a not-allowed time window, a global-roaming flag and
 * a Wi-Fi-only flag. A ScheduleItem carries the values both ways. Its createdTime holds the period
 * value, sortOrder the window flag, updatedTime and expireTime the window ends, attachmentCount
 * the roaming flag and visible the Wi-Fi flag. onViewCreated must bind the views before
 * onActivityCreated fills them. Clicks toggle the flags or open a period list or a time-range
 * dialog, and onPause reads the checkboxes and texts back, stores them, then passes the item to
 * SettingsCache.fillForbidSettings.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.timepicker.TimeRangeCallback;
import com.cybozu.kunailite.base.timepicker.TimeRangeDialog;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

/**
 * Sync settings screen: onActivityCreated() loads the stored settings into fields and views, the
 * fields hold edits, and onPause() writes everything to the "kunai_system_setting" preferences.
 */
public class SyncSettingFragment extends OverflowMenuBase implements View.OnClickListener, TimeRangeCallback {
    private CheckBox autoSyncWifiCheck;
    private LinearLayout autoSyncWifiLayout;
    private int endHour;
    private int endMinute;
    private String endTimeText;
    private CheckBox foreignCheck;
    private TextView forbidTimeText;
    private LinearLayout forbidTimeLayout;
    private TextView globalRoamingText;
    private LinearLayout globalRoamingLayout;
    /**
     * Position in both periodLabels and periodValues, which are used as parallel arrays; it is
     * package-visible, so other classes in the package can change it.
     */
    int periodIndex;
    String[] periodLabels;
    private String[] periodValues;
    /**
     * Mirrors notAllowCheck; onClick flips both together, and onActivityCreated sets both when the
     * stored flag is 1.
     */
    private boolean notAllowEnabled = false;
    private boolean foreignEnabled = false;
    private CheckBox notAllowCheck;
    private TextView notAllowTimeText;
    private LinearLayout notAllowTimeLayout;
    private View separatorLine;
    private int startHour;
    private int startMinute;
    private String startTimeText;
    private LinearLayout syncPeriodLayout;
    private ScheduleItem syncSettings;
    TextView syncPeriodText;

    /**
     * i is a view id; any id other than the two checked here shows nothing.
     */
    private void showSyncDialog(int i) {
        if (i == R.id.bs_sync_setting_period) {
            // Lists sync_period_time as single-choice items with periodIndex checked; the
            // selection goes to an OptionSelectListener that holds this fragment.
            new AlertDialog.Builder(getActivity()).setIcon(R.drawable.common_dialog_items).setTitle(R.string.bs_sync_interval).setSingleChoiceItems(R.array.sync_period_time, this.periodIndex, new OptionSelectListener(this)).create().show();
        } else if (i == R.id.bs_sync_not_allow_time) {
            // This fragment is the callback; the dialog opens on the hour and minute fields that
            // onActivityCreated set.
            new TimeRangeDialog(getActivity(), this, this.startHour, this.startMinute, this.endHour, this.endMinute, true).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        this.syncSettings = KunaiCommonUtil.loadUserSettings(getActivity());
        this.periodLabels = getResources().getStringArray(R.array.sync_period_time);
        this.periodValues = getResources().getStringArray(R.array.sync_period_time_value);
        long F = this.syncSettings.getCreatedTime();
        // Searches the numeric values in order for the stored period. If none matches, i reaches
        // the array length and is reset to 0, so the first label is shown. Each value must parse
        // as a long, or parseLong throws.
        int i = 0;
        while (true) {
            String[] strArr = this.periodValues;
            if (i >= strArr.length) {
                i = 0;
                break;
            } else if (Long.parseLong(strArr[i]) == F) {
                break;
            } else {
                i++;
            }
        }
        this.periodIndex = i;
        this.syncPeriodText.setText(this.periodLabels[i]);
        this.startTimeText = KunaiCommonUtil.formatDateMillis(this.syncSettings.getUpdatedTime(), "HH:mm");
        String a4 = KunaiCommonUtil.formatDateMillis(this.syncSettings.getExpireTime(), "HH:mm");
        this.endTimeText = a4;
        this.notAllowTimeText.setText(this.startTimeText + "-" + a4);
        // Relies on the "HH:mm" text being exactly five characters: "07:45" gives substring(0,2) =
        // 7 for the hour and substring(3,5) = 45 for the minute.
        this.startHour = Integer.parseInt(this.startTimeText.substring(0, 2));
        this.startMinute = Integer.parseInt(this.startTimeText.substring(3, 5));
        this.endHour = Integer.parseInt(this.endTimeText.substring(0, 2));
        this.endMinute = Integer.parseInt(this.endTimeText.substring(3, 5));
        // Only the value 1 turns the window on; any other value leaves the flag false and the
        // views as they were inflated.
        if (this.syncSettings.getSortOrder() == 1) {
            this.notAllowEnabled = true;
            this.notAllowCheck.setChecked(true);
            this.separatorLine.setVisibility(View.VISIBLE);
            this.notAllowTimeLayout.setVisibility(View.VISIBLE);
        }
        // Likewise, only 1 turns on the roaming flag.
        if (this.syncSettings.getAttachmentCount() == 1) {
            this.foreignEnabled = true;
            this.foreignCheck.setChecked(true);
        }
        this.autoSyncWifiCheck.setChecked(this.syncSettings.isVisible());
        // super runs last, after the views already hold the loaded values.
        super.onActivityCreated(bundle);
    }

    @Override
    public void onClick(View view) {
        // The not-allowed time row or its text opens the time dialog. Other ids are matched in
        // order below, and an id not listed does nothing.
        if (view.getId() != R.id.bs_lay_sync_not_allow_time && view.getId() != R.id.bs_sync_not_allow_time) {
            if (view.getId() == R.id.bs_sync_setting_period || view.getId() == R.id.bs_lay_sync_setting_period) {
                showSyncDialog(R.id.bs_sync_setting_period);
            } else if (view.getId() == R.id.bs_lay_sync_forbid_time || view.getId() == R.id.bs_sync_forbid_time) {
                // Toggling shows or hides the separator and the time row together, then sets the
                // checkbox to the new flag.
                this.notAllowEnabled = !this.notAllowEnabled;
                if (this.notAllowEnabled) {
                    this.separatorLine.setVisibility(View.VISIBLE);
                    this.notAllowTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    this.separatorLine.setVisibility(View.GONE);
                    this.notAllowTimeLayout.setVisibility(View.GONE);
                }
                this.notAllowCheck.setChecked(this.notAllowEnabled);
            } else if (view.getId() == R.id.bs_lay_sync_global_roaming || view.getId() == R.id.bs_sync_global_roaming) {
                this.foreignEnabled = !this.foreignEnabled;
                this.foreignCheck.setChecked(this.foreignEnabled);
            } else if (view.getId() == R.id.bs_lay_auto_sync_exclusively_Via_wifi) {
                // The Wi-Fi option has no field; the checkbox itself holds the state that onPause
                // reads.
                this.autoSyncWifiCheck.setChecked(!this.autoSyncWifiCheck.isChecked());
            }
        } else {
            showSyncDialog(R.id.bs_sync_not_allow_time);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without attaching to the parent; onViewCreated then binds the views.
        return layoutInflater.inflate(R.layout.base_bs_sync_setting, viewGroup, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        ScheduleItem scheduleItem = new ScheduleItem();
        // Flags are read from the checkboxes, which onClick and onActivityCreated keep in step
        // with the boolean fields.
        if (this.notAllowCheck.isChecked()) {
            scheduleItem.setSortOrder(1);
        } else {
            scheduleItem.setSortOrder(0);
        }
        // Saves the times parsed back from the text, so only what onActivityCreated() or
        // setTimeRange wrote is stored.
        scheduleItem.setUpdatedTime(KunaiCommonUtil.parseDateToMillis(this.startTimeText, "HH:mm"));
        scheduleItem.setExpireTime(KunaiCommonUtil.parseDateToMillis(this.endTimeText, "HH:mm"));
        if (this.foreignCheck.isChecked()) {
            scheduleItem.setAttachmentCount(1);
        } else {
            scheduleItem.setAttachmentCount(0);
        }
        // Stores the numeric value at periodIndex, not its label.
        scheduleItem.setCreatedTime(Long.parseLong(this.periodValues[this.periodIndex]));
        // Always true, so "isCompress" is always saved as true.
        scheduleItem.setCompleted(true);
        scheduleItem.setVisible(this.autoSyncWifiCheck.isChecked());
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences.Editor edit = getActivity().getSharedPreferences("kunai_system_setting", 0).edit();
        edit.putLong("profilePeriodTime", scheduleItem.getCreatedTime());
        edit.putInt("isForbid", scheduleItem.getSortOrder());
        edit.putLong("forbidStartTime", scheduleItem.getUpdatedTime());
        edit.putLong("forbidEndTime", scheduleItem.getExpireTime());
        edit.putInt("isGlobal", scheduleItem.getAttachmentCount());
        edit.putBoolean("isAutoSyncExclusivelyViaWiFi", scheduleItem.isVisible());
        edit.putBoolean("isCompress", scheduleItem.isCompleted());
        // commit writes the values synchronously before SettingsCache receives the same item.
        edit.commit();
        SettingsCache.fillForbidSettings(scheduleItem);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        this.syncPeriodLayout = (LinearLayout) view.findViewById(R.id.bs_lay_sync_setting_period);
        this.notAllowTimeLayout = (LinearLayout) view.findViewById(R.id.bs_lay_sync_not_allow_time);
        this.notAllowCheck = (CheckBox) view.findViewById(R.id.bs_sync_not_allow);
        this.foreignCheck = (CheckBox) view.findViewById(R.id.bs_sync_foreign);
        this.syncPeriodText = (TextView) view.findViewById(R.id.bs_sync_setting_period);
        this.forbidTimeLayout = (LinearLayout) view.findViewById(R.id.bs_lay_sync_forbid_time);
        this.globalRoamingLayout = (LinearLayout) view.findViewById(R.id.bs_lay_sync_global_roaming);
        this.forbidTimeText = (TextView) view.findViewById(R.id.bs_sync_forbid_time);
        this.globalRoamingText = (TextView) view.findViewById(R.id.bs_sync_global_roaming);
        this.separatorLine = view.findViewById(R.id.bs_seprate_line);
        this.notAllowTimeText = (TextView) view.findViewById(R.id.bs_sync_not_allow_time);
        this.autoSyncWifiLayout = (LinearLayout) view.findViewById(R.id.bs_lay_auto_sync_exclusively_Via_wifi);
        this.autoSyncWifiCheck = (CheckBox) view.findViewById(R.id.bs_auto_sync_exclusively_Via_wifi);
        // Listeners are set on the rows and their text views; no listener is set on a checkbox
        // here.
        this.autoSyncWifiLayout.setOnClickListener(this);
        this.syncPeriodLayout.setOnClickListener(this);
        this.notAllowTimeLayout.setOnClickListener(this);
        this.forbidTimeLayout.setOnClickListener(this);
        this.globalRoamingLayout.setOnClickListener(this);
        this.forbidTimeText.setOnClickListener(this);
        this.globalRoamingText.setOnClickListener(this);
        this.notAllowTimeText.setOnClickListener(this);
    }

    @Override
    public void populateItems(List list) {
        list.add(new TextItem(R.string.bs_sync_setting));
    }

    /**
     * Only the texts change here; onPause() parses them back into times when saving.
     */
    public void setTimeRange(int i, int i2, int i3, int i4) {
        // Arguments are start hour, start minute, end hour and end minute. The startHour,
        // startMinute, endHour and endMinute fields keep their values from onActivityCreated, so
        // the time dialog reopens on those.
        this.startTimeText = KunaiCommonUtil.formatTime(i, i2, "HH:mm");
        String a4 = KunaiCommonUtil.formatTime(i3, i4, "HH:mm");
        this.endTimeText = a4;
        this.notAllowTimeText.setText(this.startTimeText + "-" + a4);
    }
}
