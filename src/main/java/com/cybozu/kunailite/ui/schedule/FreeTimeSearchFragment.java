/*
 * Sets up the free-time version of the schedule search form. It shows the time-range and
 * facility-condition rows and keeps the chosen hour window, the required free period and an
 * "and"/"or" facility operator. On search it packs these, with the selected members and
 * facilities, into extras for ScheduleFreeTimeResultActivity. The static helpers take the fragment
 * as an argument, so other objects can open its dialogs or apply a facility choice. setTimeRange
 * takes new hours and a new period and redraws the summary row.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.ui.IntervalTimeDialog;
import com.cybozu.kunailite.schedule.ui.TimeRangeListener;
import com.cybozu.kunailite.ui.ScheduleFreeTimeResultActivity;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.List;

public class FreeTimeSearchFragment extends ScheduleSearchFragment implements TimeRangeListener {
    /**
     * Index of the checked facility condition; the condition dialog also preselects this entry
     * when it reopens.
     */
    int facilityIndex = 0;
    /**
     * Length of free time to look for, as hours plus periodMinute; applyPeriodSettings resets it
     * to 1 hour 0 minutes.
     */
    int periodHour;
    int periodMinute;
    /**
     * Set only by selectPeriodType, so it stays null until that method has run once.
     */
    private String facilityOperator;
    private String timeIntervalText;
    private String timesText;

    /**
     * Lets outside callers reach the private selectPeriodType; i must be a valid index into
     * facility_numer_select.
     */
    static void applyFacilityCondition(FreeTimeSearchFragment fragment, int i) {
        fragment.selectPeriodType(i);
    }

    static void showFacilityConditionDialog(FreeTimeSearchFragment fragment) {
        // Lists facility_numer_select as single-choice items with facilityIndex checked, so the
        // current choice is highlighted; the cancel button goes to DismissDialogListener.
        new AlertDialog.Builder(fragment.getActivity()).setIcon(R.drawable.common_dialog_items)
                .setTitle(R.string.sc_facility_condition)
                .setSingleChoiceItems(new ArrayAdapter(fragment.getActivity(), android.R.layout.select_dialog_singlechoice,
                fragment.getResources().getStringArray(R.array.facility_numer_select)), fragment.facilityIndex,
                new DialogChoiceListener3(fragment))
                .setNegativeButton(R.string.cancel, new DismissDialogListener(fragment)).create().show();
    }

    // Opens the range dialog, preset with the condition's value when one is set.
    static void showTimeRangeDialog(FreeTimeSearchFragment fragment) {
        // Preset is 0 when scheduleSettings is null or the check on its note (the minute interval)
        // holds; a non-numeric value makes parseInt throw NumberFormatException.
        int i = fragment.scheduleSettings != null
                ? !androidx.core.app.h.e(fragment.scheduleSettings.getNote())
                        ? Integer.parseInt(fragment.scheduleSettings.getNote()) : 0
                : 0;
        // Passes the fragment as the TimeRangeListener, along with its current hour window, its
        // period and the preset i.
        AlertDialog dialog = new IntervalTimeDialog(fragment.getActivity(), fragment, true, fragment.startHour,
                fragment.endHour, fragment.periodHour, fragment.periodMinute, i);
        dialog.setIcon(R.drawable.common_dialog_items);
        dialog.show();
    }

    private void selectPeriodType(int i) {
        this.facilityIndex = i;
        this.facilityConditionText.setText(getResources().getStringArray(R.array.facility_numer_select)[i]);
        // Index 0 maps to "and" and any other index to "or"; startSearch sends this value as
        // "isUseAllFacility".
        this.facilityOperator = i == 0 ? "and" : "or";
    }

    private void updatePeriodText() {
        // Joins the hour window and the period into one line with "・", so each format string
        // receives two integers.
        String fromTo = String.format(getString(R.string.sc_free_time_from_to), Integer.valueOf(this.startHour), Integer.valueOf(this.endHour));
        this.intervalTimeText.setText(fromTo + "・" + String.format(getString(R.string.sc_free_time_period), Integer.valueOf(this.periodHour), Integer.valueOf(this.periodMinute)));
    }

    @Override
    protected void applyPeriodSettings() {
        String str;
        String str2;
        // The English locale shows hours through padTwoDigits followed by ":00"; other locales use
        // the bare number, so a start of 9 gives "9".
        if (KunaiCommonUtil.isEnglishLocale()) {
            str2 = KunaiCommonUtil.padTwoDigits(this.startHour) + ":00";
            str = KunaiCommonUtil.padTwoDigits(this.endHour) + ":00";
        } else {
            str2 = String.valueOf(this.startHour);
            str = String.valueOf(this.endHour);
        }
        String string = getString(R.string.sc_interval_content);
        this.timeIntervalText = string;
        // Every "H" in the template becomes the start text and every "M" the end text; for
        // example, outside English, start 9 and end 18 put "9" and "18" in place.
        this.timeIntervalText = string.replaceAll("H", "" + str2).replaceAll("M", "" + str);
        String string2 = getString(R.string.sc_times);
        this.timesText = string2;
        // Each call resets the period to one hour and fills timesText to match, before
        // updatePeriodText redraws the row.
        this.periodHour = 1;
        this.periodMinute = 0;
        if (KunaiCommonUtil.isEnglishLocale()) {
            this.timesText = this.timesText.replaceAll("H", "01").replaceAll("M", "00");
        } else {
            this.timesText = this.timesText.replaceAll("H", "1").replaceAll("M", "0");
        }
        updatePeriodText();
    }

    @Override
    protected int getSearchMode() {
        return 2;
    }

    @Override
    protected boolean isDateRangeMode() {
        return false;
    }

    @Override
    protected void prepareData() {
        // Wires the time row and the facility-condition row to listener objects that each hold
        // this fragment.
        this.timeLayout.setOnClickListener(new RangeClickListener(this));
        this.facilityConditionLayout.setOnClickListener(new SearchFacilityClickListener(this));
    }

    @Override
    protected void startSearch() {
        Intent intent = new Intent(getActivity(), ScheduleFreeTimeResultActivity.class);
        String[] stringArray = getResources().getStringArray(R.array.free_time_period);
        String charSequence = this.periodText.getText().toString();
        // Builds the padded period hour and minute, then ":00GMT+", then time 0 formatted as HHmm;
        // for example, 1 hour 30 minutes starts the string with the padded 1 and 30.
        String str = KunaiCommonUtil.padTwoDigits(this.periodHour) + ":" + KunaiCommonUtil.padTwoDigits(this.periodMinute) + ":00GMT+" + KunaiCommonUtil.formatDateMillis(0L, "HHmm");
        Bundle bundle = new Bundle();
        StringBuilder sb = new StringBuilder();
        // periodType indexes free_time_period, so it must stay inside that array; the label is
        // followed by a space and the period row's text.
        sb.append(stringArray[this.periodType]);
        sb.append(" ");
        sb.append(charSequence);
        bundle.putString("period", sb.toString());
        // Uses the texts built by applyPeriodSettings; setTimeRange does not rebuild them, while
        // "interval" below uses the current period fields.
        bundle.putString("timeInterval", this.timeIntervalText + "(" + this.timesText + ")");
        bundle.putParcelableArrayList("searchUsers", getCheckedItems(this.selectedMembers));
        bundle.putParcelableArrayList("checkedCheckBoxBeanList", getCheckedItems(this.selectedFacilities));
        bundle.putString("isUseAllFacility", this.facilityOperator);
        bundle.putString("start_date", this.startTimeIso);
        bundle.putString("end_date", this.endTimeIso);
        bundle.putString("interval", str);
        bundle.putParcelableArrayList("checkBoxBean", this.searchTargets);
        intent.putExtras(bundle);
        // Request code 2 is the same value that getSearchMode returns.
        startActivityForResult(intent, 2);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // These two rows are used only by the free-time form.
        this.timeLayout.setVisibility(View.VISIBLE);
        this.facilityConditionLayout.setVisibility(View.VISIBLE);
        // Applies choice 0, so facilityOperator is "and" and the row shows the first label before
        // any search runs.
        selectPeriodType(0);
    }

    @Override
    public void populateItems(List list) {
        list.add(new TextItem(R.string.sc_free_time_search));
    }

    /**
     * Arguments are start hour, end hour, period hours and period minutes, in that order; only the
     * summary row is redrawn.
     */
    public void setTimeRange(int i, int i2, int i3, int i4) {
        this.startHour = i;
        this.endHour = i2;
        this.periodHour = i3;
        this.periodMinute = i4;
        updatePeriodText();
    }
}
