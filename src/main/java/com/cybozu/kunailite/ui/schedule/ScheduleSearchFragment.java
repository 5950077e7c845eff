/*
 * Base of a schedule search form fragment. The user picks a period (a computed week range or a
 * chosen date range), members and facilities, and the search button turns those choices into
 * searchTargets plus start and end times before calling the subclass's startSearch. onViewCreated
 * binds the views and makes this fragment their click listener. onActivityCreated then creates the
 * lists and repository, may add the user from getLoginUser, calls prepareData and starts a
 * SyncTask. Member, facility and date choices round-trip through other activities, and their
 * results come back to onActivityResult under the same request codes used to launch them.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.prefs.ScheduleSearchUsageLogger;
import com.cybozu.kunailite.schedule.bean.ScheduleDetail;
import com.cybozu.kunailite.schedule.bean.ScheduleRecord;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;
import com.cybozu.kunailite.ui.FacilitySelectorActivity;
import com.cybozu.kunailite.ui.MemberSelectorActivity;
import com.cybozu.kunailite.ui.ScheduleDateSelectActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public abstract class ScheduleSearchFragment extends OverflowMenuBase implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    protected TextView thisWeekTab;

    protected TextView nextWeekTab;

    protected TextView dateTab;

    protected TextView periodText;

    protected RelativeLayout memberLayout;

    protected LinearLayout memberListLayout;

    protected TextView memberCountText;

    protected RelativeLayout facilityLayout;

    protected LinearLayout facilityListLayout;

    protected TextView facilityCountText;

    protected RelativeLayout timeLayout;

    protected TextView intervalTimeText;

    protected RelativeLayout periodLayout;

    protected TextView facilityConditionText;

    protected RelativeLayout facilityConditionLayout;

    protected Button searchButton;

    private ImageView advanceIcon;

    /**
     * Selected period tab: 0 and 1 are the two computed week ranges and 2 is the chosen date
     * range. It changes only inside selectPeriodType.
     */
    protected int periodType;

    protected int startHour;

    protected int endHour;

    /**
     * True only while periodType is 2. It decides whether a search reads startDate and endDate or
     * the text shown in periodText.
     */
    protected boolean dateRangeMode;

    /**
     * Replaced outright by each selector result, and listed on screen whether or not each bean is
     * checked.
     */
    protected ArrayList selectedMembers;

    protected ArrayList selectedFacilities;

    /**
     * Rebuilt on each search click from the checked members and facilities. It is filled before
     * startSearch runs.
     */
    protected ArrayList searchTargets;

    /**
     * Start and end of the search window, filled just before startSearch. Each end is kept as
     * millis and as text from formatWithOffset.
     */
    protected String startTimeIso;

    protected String endTimeIso;

    /**
     * Ends of the chosen range. They are set from the arguments, the defaults in
     * onActivityCreated, the date picker or the date select result.
     */
    protected String startDate;

    protected String endDate;

    protected long startMillis;

    protected long endMillis;

    protected ScheduleDetail scheduleSettings;

    protected ScheduleRepository beanLoader;

    private String currentUserId;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(com.cybozu.kunailite.R.layout.schedule_search, container, false);
    }


    /**
     * Called at the end of a search click, once searchTargets and the start and end fields are
     * filled.
     */
    protected abstract void startSearch();

    /**
     * When true, the current user is not added at startup and applySearchHours sets both hours to
     * 0.
     */
    protected abstract boolean isDateRangeMode();

    /**
     * Called from onActivityCreated after the lists and repository exist and before the SyncTask
     * starts.
     */
    protected abstract void prepareData();

    /**
     * Called last by applySearchHours, after the period has been switched to the date range.
     */
    protected abstract void applyPeriodSettings();

    /**
     * A value of 1 picks the first set of usage log keys in onClick, and any other value picks the
     * second set.
     */
    protected abstract int getSearchMode();


    @Override
    public void onCreate(final Bundle args) {
        // When the fromNoSchedule argument is true, both range ends take start_date. This value is
        // what onActivityCreated tests at its first step.
        Bundle arg = getArguments();

        if (arg != null) {
            String d = arg.getString("start_date");
            boolean b = arg.getBoolean("fromNoSchedule", false);
            if (b) {
                startDate = d;
                endDate = d;
            }
        }

        super.onCreate(args);
    }


    private void selectPeriodType(final int periodType) {
        // Monday is set as the first day of the week on the calendar that the week helpers
        // receive.
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);

        switch (periodType) {
            // Case 0: the range runs from today to the date setToWeekEnd moves the calendar to,
            // and the text is shown in grey.
            case 0:
                dateRangeMode = false;
                String d1 = KunaiCommonUtil.formatDateMillis(c.getTimeInMillis(), "yyyy/MM/dd(E)");
                KunaiCommonUtil.setToWeekEnd(c);
                String d2 =  KunaiCommonUtil.formatDateMillis(c.getTimeInMillis(), "yyyy/MM/dd(E)");
                periodText.setText(d1 + "-" + d2);
                periodText.setTextColor(Color.parseColor("#929292"));
                this.periodType = 0;
                break;
            case 1:
                dateRangeMode = false;
                // Case 1: the day after that week end starts the range, and a second setToWeekEnd
                // gives its end.
                KunaiCommonUtil.setToWeekEnd(c);
                c.add(Calendar.DAY_OF_WEEK, 1);
                String d3 = KunaiCommonUtil.formatDateMillis(c.getTimeInMillis(), "yyyy/MM/dd(E)");
                KunaiCommonUtil.setToWeekEnd(c);
                String d4 = KunaiCommonUtil.formatDateMillis(c.getTimeInMillis(), "yyyy/MM/dd(E)");
                periodText.setText(d3 + "-" + d4);
                periodText.setTextColor(Color.parseColor("#929292"));
                this.periodType = 1;
                break;
            case 2:
                // Case 2 writes no text here. updatePeriodText below writes startDate-endDate, now
                // in black.
                dateRangeMode = true;
                this.periodType = 2;
                periodText.setTextColor(Color.parseColor("#000000"));
                break;
        }

        // Every tab is first reset to its unselected look, then only the tab matching
        // this.periodType is highlighted. An argument outside 0 to 2 skips the switch, so the
        // previously selected tab is highlighted again.
        thisWeekTab.setTextColor(Color.parseColor("#aeaeae"));
        thisWeekTab.setBackgroundResource(com.cybozu.kunailite.R.drawable.common_kindtab_bg_middle);
        nextWeekTab.setTextColor(Color.parseColor("#aeaeae"));
        nextWeekTab.setBackgroundResource(com.cybozu.kunailite.R.drawable.common_kindtab_bg_side);
        dateTab.setTextColor(Color.parseColor("#aeaeae"));
        dateTab.setBackgroundResource(com.cybozu.kunailite.R.drawable.common_kindtab_bg_side);

        if (this.periodType == 0) {
            thisWeekTab.setTextColor(Color.parseColor("#48a8eb"));
            thisWeekTab.setBackgroundResource(com.cybozu.kunailite.R.drawable.common_kindtab_bg_middle_select);
        } else if (this.periodType == 1) {
            nextWeekTab.setTextColor(Color.parseColor("#48a8eb"));
            nextWeekTab.setBackgroundResource(com.cybozu.kunailite.R.drawable.common_kindtab_bg_side_select);
        } else if (this.periodType == 2) {
            dateTab.setTextColor(Color.parseColor("#48a8eb"));
            dateTab.setBackgroundResource(com.cybozu.kunailite.R.drawable.common_kindtab_bg_side_select);
        }

        updatePeriodText();
    }


    private void updatePeriodText() {
        // The week modes already set their own text in selectPeriodType, so only the date range
        // writes text here.
        if (dateRangeMode) {
            periodText.setText(startDate + "-" + endDate);
        }
    }

    protected ArrayList getCheckedItems(List list) {
        // Returns a new list of the checked beans in list order, or an empty list when
        // isCollectionEmpty reports the input. Every element must be a CheckBoxBean, or the cast
        // throws ClassCastException.
        ArrayList t = new ArrayList();

        if (KunaiCommonUtil.isCollectionEmpty(list)) {
            return t;
        }

        Iterator it = list.iterator();

        while (it.hasNext()) {
            CheckBoxBean bean = (CheckBoxBean) it.next();
            if (bean.isChecked()) {
                t.add(bean);
            }
        }

        return t;
    }

    public void addCurrentUser() {
        try {
            if (false) {
                throw (KunaiException) null;
            }
            // Appends the bean that getLoginUser returns for currentUserId and redraws the rows. A
            // null bean changes nothing, and a KunaiException is shown as its own dialog.
            CheckBoxBean bean = beanLoader.getLoginUser(currentUserId);
            if (bean != null) {
                selectedMembers.add(bean);
                refreshMemberList();
            }
        } catch (KunaiException e) {
            e.buildDialog(getActivity()).show();
        }
    }

    public void layoutItems() {
        // Old rows are cleared first, so each call redraws from selectedFacilities alone.
        facilityListLayout.removeAllViews();
        // For an empty selection, a blank view 20 pixels high is the only row and the count is
        // hidden.
        if (KunaiCommonUtil.isCollectionEmpty(selectedFacilities)) {
            View nullView = new View(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 20);
            nullView.setLayoutParams(params);
            facilityListLayout.addView(nullView);
            facilityCountText.setVisibility(View.INVISIBLE);
            return;
        } else {
            int count = selectedFacilities.size();
            facilityCountText.setText(String.valueOf(count));
            facilityCountText.setVisibility(View.VISIBLE);
        }

        // The count shows the full size, but only the first three beans get rows. The counter
        // reaches 4 on the fourth bean and the loop breaks, so 5 facilities show "5" and three
        // names.
        int counter = 0;
        for (Iterator<CheckBoxBean> itr = selectedFacilities.iterator(); itr.hasNext(); ) {
            CheckBoxBean bean = itr.next();
            counter++;
            if (counter > 3) {
                break;
            }
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            LinearLayout itemLayout = (LinearLayout) inflater.inflate(
                    com.cybozu.kunailite.R.layout.schedule_schedule_detail_item, null);
            TextView itemText = (TextView) itemLayout.findViewById(com.cybozu.kunailite.R.id.schedule_detail_item);
            itemText.setText(bean.getValue());
            facilityListLayout.addView(itemLayout);
        }

    }

    public void refreshMemberList() {

        // Same steps as layoutItems, applied to selectedMembers: a blank 20-pixel view when the
        // list is empty, otherwise the full count and at most three rows.
        memberListLayout.removeAllViews();

        if (KunaiCommonUtil.isCollectionEmpty(selectedMembers)) {
            View nullView = new View(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 20);
            nullView.setLayoutParams(params);
            memberListLayout.addView(nullView);
            memberCountText.setVisibility(View.INVISIBLE);
            return;
        } else {
            int count = selectedMembers.size();
            memberCountText.setText(String.valueOf(count));
            memberCountText.setVisibility(View.VISIBLE);
        }

        int counter = 0;
        for (Iterator<CheckBoxBean> itr = selectedMembers.iterator(); itr.hasNext(); ) {
            CheckBoxBean bean = itr.next();
            counter++;
            if (counter > 3) {
                break;
            }
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            LinearLayout itemLayout = (LinearLayout) inflater.inflate(
                    com.cybozu.kunailite.R.layout.schedule_schedule_detail_item, null);
            TextView itemText = (TextView) itemLayout.findViewById(com.cybozu.kunailite.R.id.schedule_detail_item);
            itemText.setText(bean.getValue());
            memberListLayout.addView(itemLayout);
        }

    }



    @Override
    public void onClick(final View v) {
        // Search button: logs by mode, collects checked members and then checked facilities into
        // searchTargets, computes the time window and calls startSearch.
        if (v.getId() == com.cybozu.kunailite.R.id.sc_fs_search) {
            if (getSearchMode() == 1) {
                ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchExecuteSearch", "", getActivity());
            } else {
                ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchExecuteAvailableTimeSearch", "", getActivity());
            }
            // Cleared first so that targets from an earlier search do not carry over.
            searchTargets.clear();
            if (!KunaiCommonUtil.isCollectionEmpty(selectedMembers)) {
                for (Iterator<CheckBoxBean> itr = selectedMembers.iterator(); itr.hasNext(); ) {
                    CheckBoxBean bean = itr.next();
                    if (bean.isChecked()) {
                        searchTargets.add(bean);
                    }
                }
            }

            if (!KunaiCommonUtil.isCollectionEmpty(selectedFacilities)) {
                for (Iterator<CheckBoxBean> itr = selectedFacilities.iterator(); itr.hasNext(); ) {
                    CheckBoxBean bean = itr.next();
                    if (bean.isChecked()) {
                        // Each checked facility gets group id 4 before it joins the targets.
                        // Members keep their own group id.
                        bean.setGroupId(4);
                        searchTargets.add(bean);
                    }
                }
            }

            // With no checked target, an error dialog with an OK button is shown and the search
            // stops before any time field changes.
            if (KunaiCommonUtil.isCollectionEmpty(searchTargets)) {
                AlertDialog.Builder builder = KunaiCommonUtil.buildErrorDialog(getActivity(), "cbmb_schedule_00007", 0, "");
                builder.setNegativeButton(getString(android.R.string.ok), new NoopDialogListener(this));
                builder.create().show();
                return;
            }

            // Date range: each end is built as a date, T, hour and :00:00Z string from the stored
            // date and hour. It is parsed to millis and then formatted again through
            // formatWithOffset.
            if (dateRangeMode) {
                Calendar c = Calendar.getInstance();
                String dateTime;

                try {
                    c.setTime(DateFormat.getInstance().parse(startDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The padded hour fills the two-digit HH slot that the parse pattern expects. With
                // startHour 9, if padTwoDigits gives "09", the time part reads T09:00:00Z.
                dateTime = KunaiCommonUtil.convertDateFormat(startDate, "yyyy/MM/dd", "yyyy-MM-dd") + "T"
                        + KunaiCommonUtil.padTwoDigits(startHour) + ":00:00" + "Z";
                startMillis = KunaiCommonUtil.parseDateToMillis(dateTime, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                startTimeIso = KunaiCommonUtil.formatWithOffset(startMillis, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                dateTime = KunaiCommonUtil.convertDateFormat(endDate, "yyyy/MM/dd", "yyyy-MM-dd") + "T"
                        + KunaiCommonUtil.padTwoDigits(endHour) + ":00:00" + "Z";
                endMillis = KunaiCommonUtil.parseDateToMillis(dateTime, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                endTimeIso = KunaiCommonUtil.formatWithOffset(endMillis, "yyyy-MM-dd'T'HH:mm:ss'Z'");
            } else {
                // In the week modes, periodText holds start-end as selectPeriodType wrote it.
                // Splitting on "-" gives the start date at index 0 and the end date at index 1.
                // Each is then given its hour and parsed with the same yyyy/MM/dd(E) pattern used
                // to write it.
                String[] dateArray = periodText.getText().toString().split("-");
                startMillis = KunaiCommonUtil.parseDateToMillis(
                        dateArray[0] + " " + KunaiCommonUtil.padTwoDigits(startHour) + ":00", "yyyy/MM/dd(E) HH:mm");
                startTimeIso = KunaiCommonUtil.formatWithOffset(startMillis, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                endMillis = KunaiCommonUtil.parseDateToMillis(
                        dateArray[1] + " " + KunaiCommonUtil.padTwoDigits(endHour) + ":00", "yyyy/MM/dd(E) HH:mm");
                endTimeIso = KunaiCommonUtil.formatWithOffset(endMillis, "yyyy-MM-dd'T'HH:mm:ss'Z'");
            }

            startSearch();
        } else if (v.getId() == com.cybozu.kunailite.R.id.assign_date_search_period) {
            // Only the date range opens the date select screen. In the week modes the tap is
            // ignored, and periodLayout is also made unclickable then.
            if (dateRangeMode) {
                if (getSearchMode() == 1) {
                    ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchStartEndDate1", "", getActivity());
                } else {
                    ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchStartEndDate2", "", getActivity());
                }
                // The range travels in a ScheduleRecord, with startDate in the host field and
                // endDate in the category field. onActivityResult case 20 reads them back from the
                // same fields, so both sides must change together.
                ScheduleRecord settingObj = new ScheduleRecord();
                settingObj.setEnabled(false);
                settingObj.setRepeating(false);
                settingObj.setHost(startDate);
                settingObj.setColor(null);
                settingObj.setCategory(endDate);
                settingObj.setStart(null);
                settingObj.setEnd(null);
                settingObj.setAllDay(false);
                Intent intent = new Intent(getActivity(), ScheduleDateSelectActivity.class);
                intent.putExtra("timeSettingBean", settingObj);
                // Request code 20 selects the date branch in onActivityResult.
                startActivityForResult(intent, 20);
            }

        } else if (v.getId() == com.cybozu.kunailite.R.id.sc_fs_period_type_this_week) {
            if (getSearchMode() == 1) {
                ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchRangeSegment1", "", getActivity());
            } else {
                ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchRangeSegment2", "", getActivity());
            }

            // Tapping the tab that is already selected still logs, but changes nothing else.
            if (periodType != 0) {
                selectPeriodType(0);
                periodLayout.setClickable(false);
                advanceIcon.setVisibility(View.GONE);
            }
        } else if (v.getId() == com.cybozu.kunailite.R.id.sc_fs_period_type_next_week) {
            if (getSearchMode() == 1) {
                ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchRangeSegment1", "", getActivity());
            } else {
                ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchRangeSegment2", "", getActivity());
            }
            if (periodType != 1) {
                selectPeriodType(1);
                periodLayout.setClickable(false);
                advanceIcon.setVisibility(View.GONE);
            }
        } else if (v.getId() == com.cybozu.kunailite.R.id.sc_fs_period_type_date) {
            if (getSearchMode() == 1) {
                ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchRangeSegment1", "", getActivity());
            } else {
                ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchRangeSegment2", "", getActivity());
            }
            if (periodType != 2) {
                selectPeriodType(2);
                // Only the date tab makes the period row clickable and shows its advance icon.
                periodLayout.setClickable(true);
                advanceIcon.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == com.cybozu.kunailite.R.id.sc_fs_lay_facility) {
            if (getSearchMode() == 1) {
                ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchFacilities1", "", getActivity());
            } else {
                ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchFacilities2", "", getActivity());
            }
            // The current selection is handed to the selector under checkBoxBean. Request code 1
            // for facilities and 0 for members route the returned list in onActivityResult.
            Intent intent = new Intent(getActivity(), FacilitySelectorActivity.class);
            intent.putParcelableArrayListExtra("checkBoxBean", selectedFacilities);
            startActivityForResult(intent, 1);
        } else if (v.getId() == com.cybozu.kunailite.R.id.sc_fs_lay_member) {
            if (getSearchMode() == 1) {
                ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchUsers1", "", getActivity());
            } else {
                ScheduleSearchUsageLogger.getInstance().record("ScheduleSearchUsers2", "", getActivity());
            }
            Intent intent = new Intent(getActivity(), MemberSelectorActivity.class);
            intent.putParcelableArrayListExtra("checkBoxBean", selectedMembers);
            startActivityForResult(intent, 0);
        }
    }


    @Override
    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        // Only startDate changes here. endDate and the shown text stay as they were until
        // updatePeriodText runs.
        startDate = KunaiCommonUtil.formatDate(year, monthOfYear, dayOfMonth, "yyyy/MM/dd(E)");
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The h.e check on startDate decides whether the defaults for day offsets 0 and 6 are
        // written. A startDate set in onCreate is what it tests.
        if (androidx.core.app.h.e(startDate)) {
            startDate = KunaiCommonUtil.formatDateAfterDays(0, "yyyy/MM/dd(E)");
            endDate = KunaiCommonUtil.formatDateAfterDays(6, "yyyy/MM/dd(E)");
        }
        // The lists and repository are created here and must exist before addCurrentUser reads
        // beanLoader and appends to selectedMembers.
        selectedMembers = new ArrayList();
        selectedFacilities = new ArrayList();
        searchTargets = new ArrayList();
        beanLoader = new ScheduleRepository(getActivity());
        periodText.setVisibility(View.VISIBLE);
        currentUserId = androidx.core.app.h.b(SettingsCache.settings.get("userId"));
        // The user for currentUserId is pre-selected only outside date range mode.
        if (!isDateRangeMode()) {
            this.addCurrentUser();
        }
        prepareData();

        // Started last, after the lists, the repository and prepareData are in place.
        SyncTask task = new SyncTask(this, getActivity());
        task.execute();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // getView() already returns the inflated layout here, because onViewCreated runs after
        // onCreateView returns. Every tab, row and button then routes its clicks to onClick.
        thisWeekTab = (TextView) getView().findViewById(com.cybozu.kunailite.R.id.sc_fs_period_type_this_week);
        nextWeekTab = (TextView)
            getView().findViewById(com.cybozu.kunailite.R.id.sc_fs_period_type_next_week);
        dateTab = (TextView) getView().findViewById(com.cybozu.kunailite.R.id.sc_fs_period_type_date);
        periodText = (TextView) getView().findViewById(com.cybozu.kunailite.R.id.sc_free_time_search_period);
        advanceIcon = (ImageView) getView().findViewById(com.cybozu.kunailite.R.id.sc_search_period_advance);
        memberLayout = (RelativeLayout) getView().findViewById(com.cybozu.kunailite.R.id.sc_fs_lay_member);
        memberListLayout = (LinearLayout) getView().findViewById(com.cybozu.kunailite.R.id.sc_fs_member_list);
        memberCountText = (TextView) getView().findViewById(com.cybozu.kunailite.R.id.sc_fs_member_num);
        facilityLayout = (RelativeLayout) getView().findViewById(com.cybozu.kunailite.R.id.sc_fs_lay_facility);
        facilityListLayout = (LinearLayout) getView().findViewById(com.cybozu.kunailite.R.id.sc_fs_facility_list);
        facilityCountText = (TextView) getView().findViewById(com.cybozu.kunailite.R.id.sc_fs_facility_num);
        timeLayout = (RelativeLayout) getView().findViewById(com.cybozu.kunailite.R.id.sc_fs_lay_time);
        intervalTimeText = (TextView) getView().findViewById(com.cybozu.kunailite.R.id.sc_fs_interval_time_selected);
        periodLayout = (RelativeLayout) getView().findViewById(com.cybozu.kunailite.R.id.assign_date_search_period);
        facilityConditionText = (TextView) getView().findViewById(com.cybozu.kunailite.R.id.sc_fs_facility_condition_selected);
        facilityConditionLayout = (RelativeLayout) getView().findViewById(com.cybozu.kunailite.R.id.sc_fs_facility_condition);
        searchButton = (Button) getView().findViewById(com.cybozu.kunailite.R.id.sc_fs_search);

        thisWeekTab.setOnClickListener(this);
        nextWeekTab.setOnClickListener(this);
        dateTab.setOnClickListener(this);
        periodLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        facilityLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }


    // Takes the search hours from the schedule settings, then switches to the date period.
    static void applySearchHours(ScheduleSearchFragment fragment) {
        // Date range mode forces both hours to 0. Otherwise the settings title holds the start
        // hour and the location holds the end hour.
        if (fragment.isDateRangeMode()) {
            fragment.startHour = 0;
            fragment.endHour = 0;
        } else {
            // A null scheduleSettings leaves both hours as they were.
            ScheduleDetail settings = fragment.scheduleSettings;
            if (settings != null) {
                String start = settings.getTitle();
                String end = fragment.scheduleSettings.getLocation();
                // A value for which h.e is true becomes 0. Any other text must be an integer, or
                // parseInt throws NumberFormatException.
                fragment.startHour = Integer.parseInt(androidx.core.app.h.e(start) ? "0" : start);
                fragment.endHour = Integer.parseInt(androidx.core.app.h.e(end) ? "0" : end);
            }
        }
        // Ends on the date tab in both modes, before applyPeriodSettings runs.
        fragment.selectPeriodType(2);
        fragment.applyPeriodSettings();
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        androidx.fragment.app.FragmentManager fm;
        androidx.fragment.app.FragmentTransaction ft;
        // Null data returns before any request code is examined. resultCode is never checked, so
        // only the presence of data matters.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 0:
                // The returned list replaces the old selection outright, and then the rows are
                // redrawn.
                selectedMembers = data.getParcelableArrayListExtra("checkBoxBean");
                refreshMemberList();
                break;

            case 1:
                selectedFacilities = data.getParcelableArrayListExtra("checkBoxBean");
                layoutItems();
                break;

            // Codes 2 and 3 remove this fragment and pop the back stack. commitAllowingStateLoss
            // lets the removal commit even after the state has been saved.
            case 2:
            case 3:
                fm = getFragmentManager();
                ft = fm.beginTransaction();
                ft.remove(this);
                ft.commitAllowingStateLoss();
                fm.popBackStack();
                break;

            case 20:
                // Reads the range back from host and category, in the same fields onClick packed
                // it into, and shows it if date range mode is on.
                ScheduleRecord rec = (ScheduleRecord) data.getSerializableExtra("timeSettingBean");
                startDate = rec.getHost();
                endDate = rec.getCategory();
                updatePeriodText();
                break;
        }
    }


}
