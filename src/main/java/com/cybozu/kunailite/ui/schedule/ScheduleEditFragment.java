/*
 * Runs a form for creating, reusing or updating a schedule entry of type normal, banner or repeat,
 * and turns the form back into a ScheduleInfoBean. onCreate and onActivityCreated read the
 * fragment arguments into the mode flags isSelfEvent, isReuse, isUpdate and hasEventBean. The
 * static helpers take the fragment as a parameter and fill its package-visible fields:
 * ensureEventData guarantees the three beans, loadEventData and loadMembersFromEvent build the
 * member and facility lists, and bindEventData pushes everything into the views. The start and end
 * date and time texts are the shared working copy of the times; updateDateTimeViews and
 * onActivityResult rewrite them, and collectInput parses them back before it returns the bean to
 * the calling activity or saves it through ScheduleRepository.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.prefs.FacilitiesUsageLogger;
import com.cybozu.kunailite.prefs.ScheduleEditUsageLogger;
import com.cybozu.kunailite.prefs.UsageLogPrefs;
import com.cybozu.kunailite.schedule.bean.CandidateBean;
import com.cybozu.kunailite.schedule.alarm.ScheduleHelper;
import com.cybozu.kunailite.schedule.alarm.ScheduleUtil;
import com.cybozu.kunailite.schedule.bean.EventsMemberBean;
import com.cybozu.kunailite.schedule.bean.GroupBean;
import com.cybozu.kunailite.schedule.bean.ScheduleDetail;
import com.cybozu.kunailite.schedule.bean.ScheduleEvent;
import com.cybozu.kunailite.schedule.bean.ScheduleInfoBean;
import com.cybozu.kunailite.schedule.bean.ScheduleOwnerBean;
import com.cybozu.kunailite.schedule.bean.ScheduleLink;
import com.cybozu.kunailite.schedule.bean.ScheduleRecord;
import com.cybozu.kunailite.schedule.bean.TimeSpanBean;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;
import com.cybozu.kunailite.ui.FacilitySelectorActivity;
import com.cybozu.kunailite.ui.MemberSelectorActivity;
import com.cybozu.kunailite.ui.ScheduleDateSelectActivity;
import com.cybozu.kunailite.ui.ScheduleDateTimeSelectActivity;
import com.cybozu.kunailite.ui.ScheduleTimeSelectActivity;
import com.cybozu.kunailite.ui.toolbar.TextItem;
import com.cybozu.kunailite.ui.view.SwitchView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment is its own View.OnClickListener, so one onClick dispatches on view id for the type
 * tabs, the three time rows, the member and facility rows, the public switch and the confirm bar.
 * The repeat condition, week and month rows use separate listener classes that are handed this
 * fragment.
 */
public class ScheduleEditFragment extends OverflowMenuBase implements View.OnClickListener {

    private Button confirmOkButton;
    private Button confirmCancelButton;
    /**
     * Repeat rule of the entry. ensureEventData takes it from eventBean.getEvent() or creates a
     * new one, and collectInput attaches it back to eventBean with setEvent before the bean is
     * saved or returned.
     */
    ScheduleEvent repeatBean;
    /**
     * Owner part of the entry: title, note, event menu, event type, public type, all-day and
     * start-only codes, facility purpose and the start and end time zone ids. It follows the same
     * rule as repeatBean, through getOwner and setOwner.
     */
    ScheduleOwnerBean detailBean;
    /**
     * Bean being edited. onCreate sets it from the events_bean argument, loadEventData may replace
     * it, and finishWithResult puts it into the result intent when hasEventBean is true.
     */
    ScheduleInfoBean eventBean;
    /**
     * CheckBoxBean list of attendees. groupId 1 marks a user keyed by memberId and groupId 3 a
     * group keyed by email. collectInput sends every entry whose groupId is not 1 as the email
     * kind with mobile 2.
     */
    ArrayList members;
    /**
     * CheckBoxBean list of facilities, groupId 4, keyed by the department field of
     * EventsMemberBean wherever the list is built or written back.
     */
    ArrayList facilities;
    ScheduleRepository repository;
    /**
     * Event menu names from getFollowList, with the title placeholder inserted at index 0, so
     * spinner position 0 always means that no menu is set.
     */
    List kinds;
    /**
     * True only when a ScheduleInfoBean came in the arguments. The form then edits that bean and
     * returns it as the activity result instead of saving it through the repository.
     */
    boolean hasEventBean;
    /**
     * Defaults to true. When false, the entry comes from a search screen, and both its bean and
     * its preselected users are read from the arguments.
     */
    boolean isSelfEvent;
    /**
     * Copies an existing entry into a new one; collectInput clears the detail id and resets both
     * time zones to the device zone.
     */
    boolean isReuse;
    /**
     * Editing an existing entry. onActivityCreated takes it from the passed bean, or sets it when
     * an event id is given without reuse.
     */
    boolean isUpdate;
    boolean ownerIncluded;
    /**
     * Every branch over allDay and timeOnly tests "neither" first, then allDay, then timeOnly, so
     * allDay wins whenever both flags are true.
     */
    boolean allDay;
    boolean timeOnly;
    /**
     * True when the repeat has no end date. It round-trips through the time picker and
     * onActivityResult copies it into repeatBean.
     */
    private boolean noEndPeriod;
    /**
     * Always null; collectInput writes it as repeatBean's end date when the rule has no end
     * period.
     */
    final String emptyValue = null;
    /**
     * Set from the schedule setting profile in loadPublicSetting; it decides whether the public
     * switch row may be shown at all.
     */
    boolean publicAllowed;
    /**
     * Set in bindEventData when a CandidateBean argument supplies the time span;
     * updateDateTimeViews then builds the texts from that span.
     */
    boolean hasCandidate;
    /**
     * Working texts of the form's times: dates in the pattern yyyy/MM/dd(E) and times in HH:mm.
     * collectInput cuts the first ten characters of each date text, so those texts must start with
     * yyyy/MM/dd.
     */
    String startTimeText, startDateText, endTimeText, endDateText;
    /**
     * Text forms of monthIndex and weekIndex that are sent as repeatBean's day and week.
     * updateRepeatPickers resets a text to "0" whenever its picker is hidden.
     */
    String monthIndexText;
    String weekIndexText;
    /**
     * Positions picked in the day_of_month and day_of_week arrays; they are used directly as
     * indexes into monthNames and weekNames, so they must stay in range.
     */
    int monthIndex, weekIndex;
    String[] weekNames, monthNames;
    /**
     * Scope of a repeat edit, read from the link url or the repeat_type argument and never null
     * after onActivityCreated. The code compares it with "this", "all" and "after".
     */
    String repeatScope;
    String repeatCondition;
    /**
     * Date paired with repeatScope. On update it is sent as the link label, and for scope "after"
     * it replaces repeatBean's start date.
     */
    String repeatEndDate;
    /**
     * Zero-based position in repeat_condition_type. updateRepeatPickers maps 0 to 8 onto day,
     * weekday, week, 1stweek, 2ndweek, 3rdweek, 4thweek, lastweek and month.
     */
    int repeatTypeIndex;
    String[] repeatTypeNames;
    /**
     * Holds "normal", "banner" or "repeat" while the form is shown; bindEventData falls back to
     * "normal" when the detail's type fails the h.e check.
     */
    String eventType;
    /**
     * Millis of a day picked before the form opened, 0 if none. Only its date and minutes are
     * used; the hour is replaced with the current hour.
     */
    private long currentDate;
    /**
     * Login user id from SettingsCache; containsCurrentUser compares each member key with it.
     */
    String userId;
    /**
     * Spinner position. Position 0 is the placeholder and is saved as an empty event menu.
     */
    int selectedKindIndex;
    String eventId;
    /**
     * Optional preselected entry from the "afference" argument. For a new own entry it goes to
     * facilities when its groupId is 4, otherwise to members.
     */
    CheckBoxBean initialAffiliation;
    private TextView bannerTab, repeatTab, normalTab;

    Spinner kindSpinner;
    private LinearLayout membersLayout;
    private TextView membersTotal;

    LinearLayout eventTypeLayout;
    private RelativeLayout membersRoot;
    RelativeLayout facilitiesRoot, weekLayout, monthLayout;

    EditText titleEdit, purposeEdit, commentEdit;
    private RelativeLayout timeRootLayout, repeatTypeLayout;

    RelativeLayout publicLayout;
    SwitchView publicSwitch;
    TextView repeatConditionContent;

    /**
     * The unprefixed views show a normal or banner entry; the r-prefixed views below are the
     * repeat-mode copies, and most updates write both sets.
     */
    private TextView startDateView, endDateView, startTimeView, endTimeView;
    private TextView rStartDateView, rEndDateView;
    private TextView rStartTimeView, rEndTimeView;
    private View rStartToEndLayout, rDateRootLayout, rTimeRootLayout;
    TextView monthContent;
    TextView weekContent;
    private LinearLayout repeatConditionLayout;
    private LinearLayout endDateTimeLine;

    private LinearLayout facilityLayout;
    private TextView facilitiesTotal;

    RelativeLayout purposeLayout;

    /**
     * Shows the day-of-month choice list with monthIndex preselected. DialogSelectListener
     * receives the pick and cancel goes to EmptyDialogClickListener, so the fields change only
     * when a listener runs.
     */
    static void showMonthDayDialog(ScheduleEditFragment fragment) {
        new AlertDialog.Builder(fragment.getActivity()).setIcon(com.cybozu.kunailite.R.drawable.common_dialog_items)
                .setTitle(com.cybozu.kunailite.R.string.sc_repeat_condition)
                .setSingleChoiceItems(com.cybozu.kunailite.R.array.day_of_month, fragment.monthIndex,
                        new DialogSelectListener(fragment))
                .setNegativeButton(com.cybozu.kunailite.R.string.cancel, new EmptyDialogClickListener(fragment))
                .create().show();
    }

    /**
     * Fills eventBean and the member and facility lists for the current mode, then records whether
     * the login user is a member. It needs repository, userId and both lists, which
     * onActivityCreated sets up, and passes on KunaiException from the repository.
     */
    @SuppressWarnings("unchecked")
    static void loadEventData(ScheduleEditFragment fragment) throws KunaiException {
        Bundle bundle = fragment.getArguments();
        // When arguments exist and the h.e check on eventId fails, the entry is an existing one:
        // from a search screen it arrives as a serialized bean, while an own entry is read by id
        // together with the start and end strings given in the arguments.
        if (bundle != null && !androidx.core.app.h.e(fragment.eventId)) {
            if (!fragment.isSelfEvent) {
                fragment.eventBean = (ScheduleInfoBean) bundle
                        .getSerializable("events_beanScheduleTargetSearchListActivity");
            } else {
                String startTime = bundle.getString("startTime");
                String endTime = bundle.getString("endTime");
                // GroupBean serves here only as a query carrier for id, start and end.
                GroupBean condition = new GroupBean();
                condition.setId(fragment.eventId);
                condition.setStart(startTime);
                condition.setEnd(endTime);
                fragment.eventBean = fragment.repository.getEventDetail(condition);
            }
        }
        // Runs after eventBean may have been replaced, so detailBean and repeatBean point at the
        // parts of the bean actually being edited.
        fragment.ensureEventData();
        // Neither reuse nor update: the lists are seeded from the login user, the affiliation or
        // the search results instead of being rebuilt from the bean.
        if (!fragment.isReuse && !fragment.isUpdate) {
            if (fragment.isSelfEvent) {
                // The login user is added before the affiliation, so it leads the member list on
                // screen and is found by containsCurrentUser.
                CheckBoxBean self = fragment.repository.getLoginUser(fragment.userId);
                if (self != null) {
                    fragment.members.add(self);
                }
                CheckBoxBean affiliation = fragment.initialAffiliation;
                if (affiliation != null) {
                    // groupId 4 marks a facility in every list of this class.
                    if (affiliation.getGroupId() == 4) {
                        fragment.facilities.add(fragment.initialAffiliation);
                    } else {
                        fragment.members.add(fragment.initialAffiliation);
                    }
                }
            } else {
                // Entry from search results: the lists are replaced with fresh ones, each searched
                // user is marked checked and split by groupId, 4 into facilities and anything else
                // into members. A missing searchUsers argument leaves both lists empty.
                List searchUsers = fragment.getArguments().getParcelableArrayList("searchUsers");
                fragment.members = new ArrayList<>();
                fragment.facilities = new ArrayList<>();
                if (!KunaiCommonUtil.isCollectionEmpty(searchUsers)) {
                    for (CheckBoxBean bean : (List<CheckBoxBean>) searchUsers) {
                        bean.setChecked(true);
                        if (bean.getGroupId() == 4) {
                            fragment.facilities.add(bean);
                            continue;
                        }
                        fragment.members.add(bean);
                    }
                }
            }
        } else {
            // Reuse or update: groups, members and facilities of the bean become checked
            // CheckBoxBean entries appended to the lists. Groups are added before users, so they
            // come first in the member display.
            List organizations = fragment.eventBean.getGroups();
            if (!KunaiCommonUtil.isCollectionEmpty(organizations)) {
                for (EventsMemberBean bean : (List<EventsMemberBean>) organizations) {
                    CheckBoxBean checkBoxBean = new CheckBoxBean();
                    checkBoxBean.setKey(bean.getEmail());
                    // Group entries are keyed by email with groupId 3, which updateMemberViews
                    // shows in brackets and collectInput sends back as mobile 2 with the key as
                    // email.
                    checkBoxBean.setGroupId(3);
                    checkBoxBean.setValue(androidx.core.app.h.b((Object) bean.getName()));
                    checkBoxBean.setChecked(true);
                    checkBoxBean.setState(bean.getState());
                    checkBoxBean.setCode(bean.getCode());
                    fragment.members.add(checkBoxBean);
                }
            }
            List users = fragment.eventBean.getMembers();
            if (!KunaiCommonUtil.isCollectionEmpty(users)) {
                for (EventsMemberBean bean : (List<EventsMemberBean>) users) {
                    CheckBoxBean checkBoxBean = new CheckBoxBean();
                    // Only when the h.e check on memberId fails does the entry get that key and
                    // groupId 1; otherwise it keeps the key and groupId a new CheckBoxBean starts
                    // with.
                    if (!androidx.core.app.h.e(bean.getMemberId())) {
                        checkBoxBean.setKey(bean.getMemberId());
                        checkBoxBean.setGroupId(1);
                    }
                    checkBoxBean.setValue(androidx.core.app.h.b((Object) bean.getName()));
                    checkBoxBean.setChecked(true);
                    checkBoxBean.setState(bean.getState());
                    checkBoxBean.setCode(bean.getCode());
                    fragment.members.add(checkBoxBean);
                }
            }
            List eventFacilities = fragment.eventBean.getFacilities();
            if (!KunaiCommonUtil.isCollectionEmpty(eventFacilities)) {
                for (EventsMemberBean bean : (List<EventsMemberBean>) eventFacilities) {
                    CheckBoxBean checkBoxBean = new CheckBoxBean();
                    // Facilities use the department field as key, the same field collectInput and
                    // onActivityResult write the key back into.
                    checkBoxBean.setKey(bean.getDepartment());
                    checkBoxBean.setValue(bean.getName());
                    checkBoxBean.setGroupId(4);
                    checkBoxBean.setChecked(true);
                    checkBoxBean.setState(bean.getState());
                    checkBoxBean.setCode(bean.getCode());
                    fragment.facilities.add(checkBoxBean);
                }
            }
        }
        // Recomputed after the lists are final so the flag matches what is shown.
        fragment.ownerIncluded = fragment.containsCurrentUser();
    }

    /**
     * Rebuilds members and facilities from eventBean.getMembers(), where mobile "1", "2" and "4"
     * mark user, email group and facility. With no members the current lists are kept; entries
     * with another mobile value are dropped. eventBean must already exist because getMembers runs
     * before ensureEventData.
     */
    @SuppressWarnings("unchecked")
    static void loadMembersFromEvent(ScheduleEditFragment fragment) throws KunaiException {
        List eventMembers = fragment.eventBean.getMembers();
        if (!KunaiCommonUtil.isCollectionEmpty(eventMembers)) {
            fragment.members = new ArrayList<>();
            fragment.facilities = new ArrayList<>();
            for (EventsMemberBean bean : (List<EventsMemberBean>) eventMembers) {
                CheckBoxBean checkBoxBean = new CheckBoxBean();
                checkBoxBean.setChecked(true);
                checkBoxBean.setValue(bean.getName());
                // Every member needs a non-null mobile value here, since equals is called on it
                // directly.
                if (bean.getMobile().equals(String.valueOf(1))) {
                    checkBoxBean.setGroupId(1);
                    checkBoxBean.setKey(bean.getMemberId());
                    fragment.members.add(checkBoxBean);
                    continue;
                }
                if (bean.getMobile().equals(String.valueOf(2))) {
                    checkBoxBean.setGroupId(3);
                    checkBoxBean.setKey(bean.getEmail());
                    fragment.members.add(checkBoxBean);
                    continue;
                }
                if (bean.getMobile().equals(String.valueOf(4))) {
                    checkBoxBean.setGroupId(4);
                    checkBoxBean.setKey(bean.getDepartment());
                    fragment.facilities.add(checkBoxBean);
                }
            }
        }
        fragment.ensureEventData();
    }

    /**
     * Stores the repository list and inserts the title string at index 0, so the returned list
     * must accept add. bindEventData turns it into spinner items and collectInput maps a position
     * back to a name.
     */
    static void loadKinds(ScheduleEditFragment fragment) throws KunaiException {
        (fragment.kinds = fragment.repository.getFollowList())
                .add(0, fragment.getResources().getString(com.cybozu.kunailite.R.string.sc_edit_kind_title));
    }

    /**
     * publicAllowed keeps its previous value when the repository returns no setting.
     */
    static void loadPublicSetting(ScheduleEditFragment fragment) throws KunaiException {
        ScheduleDetail setting = fragment.repository.getScheduleSetting();
        if (setting != null) {
            // The profile keeps the register-private-event flag in its repeat field.
            fragment.publicAllowed = "1".equals(setting.getRepeat());
        }
    }

    /**
     * Pushes loaded data into the views and sets the repeat fields that collectInput reads later.
     * It needs kinds from loadKinds, the beans from ensureEventData and the views bound in
     * onViewCreated, and it relies on the arguments being present.
     */
    @SuppressWarnings("unchecked")
    static void bindEventData(ScheduleEditFragment fragment) {
        // A CandidateBean argument overrides the time span and the lists: members become the
        // searchUsers argument, facilities become the candidate's check boxes, and its label and
        // description are parsed with the pattern yyyy-MM-dd'T'HH:mm:ss'Z' into one TimeSpanBean.
        CandidateBean candidate = (CandidateBean) fragment.getArguments().getParcelable("candidateBean");
        if (candidate != null) {
            fragment.members = fragment.getArguments().getParcelableArrayList("searchUsers");
            fragment.hasCandidate = true;
            long start = KunaiCommonUtil.parseDateToMillis(candidate.getLabel(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
            long end = KunaiCommonUtil.parseDateToMillis(candidate.getDescription(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
            TimeSpanBean timeSpan = new TimeSpanBean();
            timeSpan.setStart(start);
            timeSpan.setEnd(end);
            ArrayList timeSpans = new ArrayList<>();
            timeSpans.add(timeSpan);
            fragment.eventBean.setTimeSpans(timeSpans);
            // clear keeps the same list object, so facilities must not be null at this point.
            fragment.facilities.clear();
            if (candidate.getCheckBoxes() != null) {
                for (CheckBoxBean bean : candidate.getCheckBoxes()) {
                    fragment.facilities.add(bean);
                }
            }
        }
        String kind = fragment.detailBean.getEventMenu();
        String title = androidx.core.app.h.b((Object) fragment.detailBean.getTitle());
        // Index 0 is the placeholder, so a new entry or a menu name missing from kinds selects no
        // kind.
        fragment.selectedKindIndex = 0;
        if (fragment.isUpdate || fragment.isReuse || fragment.hasEventBean) {
            if (fragment.kinds.contains(kind)) {
                fragment.selectedKindIndex = fragment.kinds.indexOf(kind);
            }
            fragment.titleEdit.setText(title);
        }
        List kindList = fragment.kinds;
        String[] kindNames = (String[]) kindList.toArray(new String[kindList.size()]);
        ArrayAdapter adapter = new ArrayAdapter<>(fragment.getActivity(), com.cybozu.kunailite.R.layout.spinner_item_new,
                kindNames);
        adapter.setDropDownViewResource(com.cybozu.kunailite.R.layout.spinner_drop_item);
        fragment.kindSpinner.setAdapter(adapter);
        fragment.kindSpinner.setOnTouchListener(new HideKeyboardTouchListener(fragment));
        fragment.kindSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(fragment));
        fragment.kindSpinner.setSelection(fragment.selectedKindIndex);
        // Defaults before any stored rule is read: type 0 (day), week 0 and month 0.
        // updateRepeatPickers(0) hides both pickers and sets both index texts to "0".
        fragment.repeatTypeIndex = 0;
        fragment.weekIndex = 0;
        fragment.monthIndex = 0;
        fragment.updateRepeatPickers(0);
        // conditionIndex is always 1 here, so repeatCondition starts as the pattern name for code
        // "1".
        int conditionIndex = fragment.repeatTypeIndex + 1;
        String publicType = "";
        fragment.repeatCondition = ScheduleUtil.toRepeatPatternName("" + conditionIndex);
        fragment.weekIndexText = String.valueOf(fragment.weekIndex);
        fragment.monthIndexText = String.valueOf(fragment.monthIndex);
        // Fallback code used only for a passed-in bean; the condition mapping further down keeps
        // it for "2ndweek".
        String conditionCode = "5";
        // New entry: the public row follows publicAllowed and the switch starts on.
        if (!fragment.isUpdate && !fragment.isReuse && !fragment.hasEventBean) {
            fragment.publicLayout.setVisibility(fragment.publicAllowed ? View.VISIBLE : View.GONE);
            fragment.publicSwitch.setChecked(true);
        } else {
            // Existing entry: the row shows only when public events are allowed and the entry is
            // not a banner.
            if (fragment.publicAllowed && !"banner".equals(fragment.eventType)) {
                fragment.publicLayout.setVisibility(View.VISIBLE);
            } else {
                fragment.publicLayout.setVisibility(View.GONE);
            }
            if (fragment.publicAllowed) {
                String publicValue = fragment.detailBean.getPublicType();
                // Stored entries keep the public type as a code from "1" to "5", a passed bean
                // already holds the name. Only "public" turns the switch on, so codes "2" to "5"
                // all show as off, and when public events are not allowed the switch is simply on.
                if (!fragment.hasEventBean) {
                    String publicCode = fragment.detailBean.getPublicType();
                    if (publicCode.equals("1")) {
                        publicType = "public";
                    } else if (publicCode.equals("2")) {
                        publicType = "private";
                    } else if (publicCode.equals("3")) {
                        publicType = "qualified";
                    } else if (publicCode.equals("4")) {
                        publicType = "publicshared";
                    } else if (publicCode.equals("5")) {
                        publicType = "privateshared";
                    }
                } else {
                    publicType = publicValue;
                }
                boolean isPublic = "public".equals(publicType);
                fragment.publicSwitch.setChecked(isPublic);
            } else {
                fragment.publicSwitch.setChecked(true);
            }
            // Same split for the flags: stored entries hold codes where "0" means false and any
            // other value true, a passed bean holds "true" or "false". Stored codes must not be
            // null, as equals is called on them.
            String allDayValue = fragment.detailBean.getAllDay();
            fragment.allDay = "true".equals(!fragment.hasEventBean
                    ? fragment.detailBean.getAllDay().equals("0") ? "false" : "true"
                    : allDayValue);
            String timeOnlyValue = fragment.detailBean.getStartOnly();
            fragment.timeOnly = "true".equals(!fragment.hasEventBean
                    ? !fragment.detailBean.getStartOnly().equals("0") ? "true" : "false"
                    : timeOnlyValue);
        }
        // Assigns eventType from the detail; when the h.e check passes it becomes "normal".
        // Otherwise a stored code is turned into its name, and the type tabs are hidden for
        // updates and passed beans so the type cannot be switched there.
        if (androidx.core.app.h.e(fragment.eventType = fragment.detailBean.getEventType())) {
            fragment.eventType = "normal";
        } else {
            if (!fragment.hasEventBean) {
                fragment.eventType = ScheduleUtil.toScheduleTypeName(fragment.eventType);
            }
            if (fragment.isUpdate || fragment.hasEventBean) {
                fragment.eventTypeLayout.setVisibility(View.GONE);
            }
            // Shows the rows for the stored type; the "normal" fallback path does not call it.
            fragment.getItemSpacing();
        }
        // updateDateTimeViews reads eventType, allDay, timeOnly and repeatScope, so all of them
        // must be settled before this call.
        fragment.updateTabColors();
        fragment.updateDateTimeViews();
        fragment.commentEdit.setText(androidx.core.app.h.g(androidx.core.app.h.b((Object) fragment.detailBean.getNote())));
        fragment.updateMemberViews();
        fragment.updateFacilityViews();
        ScheduleOwnerBean detail = fragment.detailBean;
        if (detail != null) {
            fragment.purposeEdit.setText(androidx.core.app.h.b((Object) detail.getFacilityUsingPurpose()));
        }
        // Restores the stored repeat rule. A stored entry holds a numeric code in its type, while
        // a passed bean holds the name, which is first turned into its code.
        if ((fragment.isReuse || fragment.isUpdate || fragment.hasEventBean) && "repeat".equals(fragment.eventType)) {
            String condition = fragment.repeatBean.getType();
            fragment.repeatCondition = condition;
            if (fragment.hasEventBean) {
                // Map the condition name to its one-based position in the repeat type list
                if (condition.equals("day")) {
                    conditionCode = "1";
                } else if (condition.equals("weekday")) {
                    conditionCode = "2";
                } else if (condition.equals("week")) {
                    conditionCode = "3";
                } else if (condition.equals("1stweek")) {
                    conditionCode = "4";
                } else if (!condition.equals("2ndweek")) {
                    conditionCode = condition.equals("3rdweek") ? "6"
                            : condition.equals("4thweek") ? "7"
                            : condition.equals("lastweek") ? "8"
                            : condition.equals("month") ? "9" : "0";
                }
                fragment.repeatCondition = conditionCode;
            }
            // Example: code "3" gives typeIndex 2 (week), which shows the week picker; code "9"
            // gives 8 (month), which shows the month picker and takes the day text from
            // repeatBean.
            int typeIndex = Integer.parseInt(fragment.repeatCondition) - 1;
            fragment.repeatTypeIndex = typeIndex;
            fragment.repeatCondition = ScheduleUtil.toRepeatPatternName(fragment.repeatCondition);
            if (typeIndex != 0 && typeIndex != 1) {
                if (typeIndex == 8) {
                    fragment.weekLayout.setVisibility(View.GONE);
                    fragment.monthLayout.setVisibility(View.VISIBLE);
                    fragment.monthIndex = Integer.parseInt(fragment.monthIndexText = fragment.repeatBean.getDay());
                } else {
                    fragment.weekLayout.setVisibility(View.VISIBLE);
                    fragment.monthLayout.setVisibility(View.GONE);
                }
            } else {
                fragment.weekLayout.setVisibility(View.GONE);
                fragment.monthLayout.setVisibility(View.GONE);
            }
            // weekIndexText was set by updateDateTimeViews above, from the start weekday or from
            // repeatBean.
            fragment.weekIndex = Integer.parseInt(fragment.weekIndexText);
        }
        // All three indexes must lie within their resource arrays, since they index them directly.
        fragment.repeatConditionContent.setText(fragment.repeatTypeNames[fragment.repeatTypeIndex]);
        fragment.weekContent.setText(fragment.weekNames[fragment.weekIndex]);
        fragment.monthContent.setText(fragment.monthNames[fragment.monthIndex]);
    }

    /**
     * Copies the form into detailBean, repeatBean and eventBean, converting the date and time
     * texts into server strings by type and by all-day or start-only. Then it either finishes with
     * the bean as RESULT_OK (hasEventBean) or saves it with saveEventAndNotify, passing on
     * KunaiException.
     */
    @SuppressWarnings("unchecked")
    static void collectInput(ScheduleEditFragment fragment) throws KunaiException {
        // An empty id lets a reused entry be saved as a new one.
        if (fragment.isReuse) {
            fragment.detailBean.setId("");
        }
        fragment.detailBean.setEventType(fragment.eventType);
        String note = androidx.core.app.h.b((Object) fragment.detailBean.getNote());
        fragment.detailBean.setNote(note);
        int kindIndex = fragment.selectedKindIndex;
        // Position 0 is the placeholder and is stored as an empty menu.
        if (kindIndex == 0) {
            fragment.detailBean.setEventMenu("");
        } else {
            fragment.detailBean.setEventMenu(androidx.core.app.h.b(fragment.kinds.get(kindIndex)));
        }
        fragment.detailBean.setTitle(androidx.core.app.h.b((Object) fragment.titleEdit.getText().toString()));
        fragment.detailBean.setNote(androidx.core.app.h.b((Object) fragment.commentEdit.getText().toString()));
        // The purpose text is sent only while checkFacilityConflicts keeps its row visible;
        // otherwise it is cleared to null.
        if (fragment.purposeLayout.getVisibility() == View.VISIBLE) {
            fragment.detailBean.setFacilityUsingPurpose(androidx.core.app.h.b((Object) fragment.purposeEdit.getText().toString()));
        } else {
            fragment.detailBean.setFacilityUsingPurpose(null);
        }
        // Banners always save as public and leave the all-day and start-only codes of the detail
        // as they were.
        boolean isBanner = "banner".equals(fragment.eventType);
        String publicType = "public";
        if (!isBanner) {
            fragment.detailBean.setAllDay("" + fragment.allDay);
            fragment.detailBean.setStartOnly("" + fragment.timeOnly);
            fragment.detailBean.setPublicType(!fragment.publicSwitch.isChecked() ? "private" : publicType);
        } else {
            fragment.detailBean.setPublicType("public");
        }
        String timezone = KunaiCommonUtil.getTimeZoneId();
        // A reused entry always takes the device zone for both ends; otherwise the stored zone is
        // kept when the h.e check fails, and the end zone falls back to the start zone.
        if (androidx.core.app.h.e(fragment.detailBean.getTimezone()) || fragment.isReuse) {
            fragment.detailBean.setTimezone(timezone);
            fragment.detailBean.setEndTimezone(timezone);
        }
        if (androidx.core.app.h.e(fragment.detailBean.getEndTimezone())) {
            ScheduleOwnerBean detail = fragment.detailBean;
            detail.setEndTimezone(detail.getTimezone());
        }
        // substring(0, 10) keeps the yyyy/MM/dd part of a yyyy/MM/dd(E) text; a text shorter than
        // ten characters throws here.
        String startDate = fragment.startDateText.substring(0, 10);
        String endDate = fragment.endDateText.substring(0, 10);
        // Repeat rules are parsed in the device zone and formatted in the entry's zones. With
        // times, the end time is read on the start day, and the end date is combined with the
        // start time, so only its date part is sent.
        if ("repeat".equals(fragment.eventType)) {
            if (!fragment.allDay && !fragment.timeOnly) {
                long endTimeMillis = KunaiCommonUtil.parseDateMillis(startDate + " " + fragment.endTimeText,
                        "yyyy/MM/dd HH:mm", timezone);
                fragment.repeatBean.setEndTime(KunaiCommonUtil.formatMillisWithZone(fragment.detailBean.getEndTimezone(),
                        endTimeMillis, "HH:mm:ss"));
                if (!fragment.repeatBean.isNoEndPeriod()) {
                    long endDateMillis = KunaiCommonUtil.parseDateMillis(endDate + " " + fragment.startTimeText,
                            "yyyy/MM/dd HH:mm", timezone);
                    fragment.repeatBean.setEndDate(KunaiCommonUtil.formatMillisWithZone(fragment.detailBean.getEndTimezone(),
                            endDateMillis, "yyyy-MM-dd"));
                } else {
                    fragment.repeatBean.setEndDate(fragment.emptyValue);
                }
                long startMillis = KunaiCommonUtil.parseDateMillis(startDate + " " + fragment.startTimeText,
                        "yyyy/MM/dd HH:mm", timezone);
                fragment.repeatBean.setStartDate(KunaiCommonUtil.formatMillisWithZone(fragment.detailBean.getTimezone(),
                        startMillis, "yyyy-MM-dd"));
                fragment.repeatBean.setStartTime(KunaiCommonUtil.formatMillisWithZone(fragment.detailBean.getTimezone(),
                        startMillis, "HH:mm:ss"));
            } else if (fragment.allDay) {
                if (!fragment.repeatBean.isNoEndPeriod()) {
                    fragment.repeatBean.setEndDate(fragment.toServerDate(fragment.detailBean.getEndTimezone(), endDate));
                } else {
                    fragment.repeatBean.setEndDate(fragment.emptyValue);
                }
                fragment.repeatBean.setStartDate(fragment.toServerDate(fragment.detailBean.getTimezone(), startDate));
                fragment.repeatBean.setStartTime(null);
                fragment.repeatBean.setEndTime(null);
            } else if (fragment.timeOnly) {
                if (!fragment.repeatBean.isNoEndPeriod()) {
                    fragment.repeatBean.setEndDate(KunaiCommonUtil.formatMillisWithZone(fragment.detailBean.getEndTimezone(),
                            KunaiCommonUtil.parseDateMillis(endDate + " " + fragment.startTimeText,
                                    "yyyy/MM/dd HH:mm", timezone), "yyyy-MM-dd"));
                } else {
                    fragment.repeatBean.setEndDate(fragment.emptyValue);
                }
                long startMillis = KunaiCommonUtil.parseDateMillis(startDate + " " + fragment.startTimeText,
                        "yyyy/MM/dd HH:mm", timezone);
                fragment.repeatBean.setStartDate(KunaiCommonUtil.formatMillisWithZone(fragment.detailBean.getTimezone(),
                        startMillis, "yyyy-MM-dd"));
                fragment.repeatBean.setStartTime(KunaiCommonUtil.formatMillisWithZone(fragment.detailBean.getTimezone(),
                        startMillis, "HH:mm:ss"));
                fragment.repeatBean.setEndTime(null);
            }
        } else if ("banner".equals(fragment.eventType)) {
            fragment.eventBean.setStartDate(fragment.toServerDate(fragment.detailBean.getTimezone(), startDate));
            fragment.eventBean.setEndDate(fragment.toServerDate(fragment.detailBean.getEndTimezone(), endDate));
        } else if ("normal".equals(fragment.eventType)) {
            if (!fragment.allDay && !fragment.timeOnly) {
                fragment.eventBean.setStartDate(fragment.toUtcDate(timezone, startDate + " " + fragment.startTimeText,
                        "yyyy/MM/dd HH:mm"));
                fragment.eventBean.setEndDate(fragment.toUtcDate(timezone, endDate + " " + fragment.endTimeText,
                        "yyyy/MM/dd HH:mm"));
                fragment.eventBean.setStartTime(fragment.toUtcTime(timezone, startDate + " " + fragment.startTimeText,
                        "yyyy/MM/dd HH:mm"));
                fragment.eventBean.setEndTime(fragment.toUtcTime(timezone, endDate + " " + fragment.endTimeText,
                        "yyyy/MM/dd HH:mm"));
            } else if (fragment.allDay) {
                fragment.eventBean.setStartDate(fragment.toServerDate(fragment.detailBean.getTimezone(), startDate));
                fragment.eventBean.setEndDate(fragment.toServerDate(fragment.detailBean.getEndTimezone(), endDate));
                fragment.eventBean.setStartTime(null);
                fragment.eventBean.setEndTime(null);
            } else if (fragment.timeOnly) {
                fragment.eventBean.setStartDate(fragment.toUtcDate(timezone, startDate + " " + fragment.startTimeText,
                        "yyyy/MM/dd HH:mm"));
                fragment.eventBean.setStartTime(fragment.toUtcTime(timezone, startDate + " " + fragment.startTimeText,
                        "yyyy/MM/dd HH:mm"));
                fragment.eventBean.setEndTime(null);
                fragment.eventBean.setEndDate(null);
            }
        }
        // Outgoing members: groupId 1 becomes mobile 1 with memberId, any other entry mobile 2
        // with the key as email. Facilities follow as mobile 4 with the key as department,
        // matching the mapping loadMembersFromEvent reads.
        ArrayList memberBeans = new ArrayList<>();
        if (!KunaiCommonUtil.isCollectionEmpty(fragment.members)) {
            for (CheckBoxBean bean : (ArrayList<CheckBoxBean>) fragment.members) {
                EventsMemberBean memberBean = new EventsMemberBean();
                if (bean.getGroupId() == 1) {
                    memberBean.setMobile(String.valueOf(1));
                    memberBean.setMemberId(bean.getKey());
                } else {
                    memberBean.setEmail(bean.getKey());
                    memberBean.setMobile(String.valueOf(2));
                }
                memberBean.setCode(bean.getCode());
                memberBean.setName(bean.getValue());
                memberBeans.add(memberBean);
            }
        }
        // Facilities are dropped when their row is hidden, which updateFacilityVisibility does for
        // banners, all-day and start-only entries.
        if (fragment.facilitiesRoot.getVisibility() == View.VISIBLE && !KunaiCommonUtil.isCollectionEmpty(fragment.facilities)) {
            for (CheckBoxBean bean : (ArrayList<CheckBoxBean>) fragment.facilities) {
                EventsMemberBean memberBean = new EventsMemberBean();
                memberBean.setDepartment(bean.getKey());
                memberBean.setName(bean.getValue());
                memberBean.setMobile(String.valueOf(4));
                memberBean.setCode(bean.getCode());
                memberBeans.add(memberBean);
            }
        }
        fragment.eventBean.setMembers(memberBeans);
        // Repeat type name, month day text and week text go into the rule.
        if ("repeat".equals(fragment.eventType)) {
            fragment.repeatBean.setType(fragment.repeatCondition);
            fragment.repeatBean.setDay(fragment.monthIndexText);
            // With the week picker hidden, the week stored in repeatBean is kept, or "0" when it
            // is null.
            if (fragment.weekLayout.getVisibility() == View.VISIBLE) {
                fragment.weekIndexText = String.valueOf(fragment.weekIndex);
            } else if ((fragment.weekIndexText = fragment.repeatBean.getWeek()) == null) {
                fragment.weekIndexText = "0";
            }
            fragment.repeatBean.setWeek(fragment.weekIndexText);
            String startTime = fragment.repeatBean.getStartTime();
            fragment.repeatBean.setStartTime(startTime == null ? null : startTime);
            String endTime = fragment.repeatBean.getEndTime();
            fragment.repeatBean.setEndTime(endTime == null ? null : endTime);
            // For scope "after" the rule's start date is replaced by repeatEndDate.
            if (fragment.repeatScope.equals("after")) {
                fragment.repeatBean.setStartDate(fragment.repeatEndDate);
            }
        }
        fragment.eventBean.setOwner(fragment.detailBean);
        fragment.eventBean.setEvent(fragment.repeatBean);
        if (fragment.isUpdate && "repeat".equals(fragment.eventType)) {
            // The link carries the repeat scope: its url is the type and its label the date.
            ScheduleLink scope = new ScheduleLink();
            scope.setUrl(fragment.repeatScope);
            scope.setLabel(fragment.repeatEndDate);
            fragment.eventBean.setLink(scope);
        }
        // A passed-in bean keeps its own update and owner flags; otherwise both are recomputed
        // from the current member list.
        if (!fragment.hasEventBean) {
            fragment.eventBean.setUpdate(fragment.isUpdate);
            fragment.ownerIncluded = fragment.containsCurrentUser();
            fragment.eventBean.setOwnerIncluded(fragment.ownerIncluded);
        }
        // Passed-in bean: return it to the caller; no save happens in this case.
        if (fragment.hasEventBean) {
            fragment.finishWithResult(true);
        } else {
            fragment.repository.saveEventAndNotify(fragment.eventBean);
        }
    }

    /**
     * Refreshes the repeat type label from repeatTypeIndex, which must be within repeatTypeNames.
     */
    static void updateRepeatTypeText(ScheduleEditFragment fragment) {
        fragment.repeatConditionContent.setText(fragment.repeatTypeNames[fragment.repeatTypeIndex]);
    }

    /**
     * Refreshes the weekday label from weekIndex.
     */
    static void updateWeekText(ScheduleEditFragment fragment) {
        fragment.weekContent.setText(fragment.weekNames[fragment.weekIndex]);
    }

    /**
     * Only updates the pickers and repeatCondition; it changes neither repeatTypeIndex nor the
     * label.
     */
    static void applyRepeatType(ScheduleEditFragment fragment, int index) {
        fragment.updateRepeatPickers(index);
    }

    /**
     * Weekday choice list with weekIndex preselected; ChoiceClickListener2 receives the pick and
     * cancel goes to EmptyDialogListener.
     */
    static void showWeekDayDialog(ScheduleEditFragment fragment) {
        new AlertDialog.Builder(fragment.getActivity()).setIcon(com.cybozu.kunailite.R.drawable.common_dialog_items)
                .setTitle(com.cybozu.kunailite.R.string.sc_repeat_condition)
                .setSingleChoiceItems(com.cybozu.kunailite.R.array.day_of_week, fragment.weekIndex,
                        new ChoiceClickListener2(fragment))
                .setNegativeButton(com.cybozu.kunailite.R.string.cancel, new EmptyDialogListener(fragment))
                .create().show();
    }

    /**
     * Refreshes the month day label from monthIndex.
     */
    static void updateMonthText(ScheduleEditFragment fragment) {
        fragment.monthContent.setText(fragment.monthNames[fragment.monthIndex]);
    }

    /**
     * Repeat type choice list with repeatTypeIndex preselected; ChoiceDialogListener2 receives the
     * pick and cancel goes to NoOpDialogListener2.
     */
    static void showRepeatTypeDialog(ScheduleEditFragment fragment) {
        new AlertDialog.Builder(fragment.getActivity()).setIcon(com.cybozu.kunailite.R.drawable.common_dialog_items)
                .setTitle(com.cybozu.kunailite.R.string.sc_repeat_condition)
                .setSingleChoiceItems(com.cybozu.kunailite.R.array.repeat_condition_type, fragment.repeatTypeIndex,
                        new ChoiceDialogListener2(fragment))
                .setNegativeButton(com.cybozu.kunailite.R.string.cancel, new NoOpDialogListener2(fragment))
                .create().show();
    }

    /**
     * Scans every member for a key equal to userId; false when members is null. userId must not be
     * null since equals is called on it.
     */
    @SuppressWarnings("unchecked")
    final boolean containsCurrentUser() {
        boolean contains = false;
        if (members != null) {
            for (CheckBoxBean bean : (ArrayList<CheckBoxBean>) members) {
                if (userId.equals(bean.getKey())) {
                    contains = true;
                }
            }
        }
        return contains;
    }

    /**
     * Returns keys from getNotificationList through a new repository; null when the fragment has
     * no activity or the call throws. Callers test facility keys against it with contains.
     */
    private List layoutItems() {
        List retObjs = null;
        try {
            if (getActivity() != null) {
                ScheduleRepository scheduleRepository = new ScheduleRepository(getActivity());
                retObjs = scheduleRepository.getNotificationList();
            }
        } catch (KunaiException e) {
            e.printStackTrace();
        }
        return retObjs;
    }

    /**
     * Empty list: clears the layout, adds a 20-pixel spacer and hides the total. Otherwise it
     * appends up to three name views without clearing the layout first, so onActivityResult clears
     * it before calling.
     */
    final void updateMemberViews() {
        if (KunaiCommonUtil.isCollectionEmpty(members)) {
            membersLayout.removeAllViews();
            View membersRootview = new View(getActivity());
            membersRootview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
            membersLayout.addView(membersRootview);
            membersTotal.setVisibility(View.INVISIBLE);
        } else {
            membersLayout.setVisibility(View.VISIBLE);
            membersTotal.setVisibility(View.VISIBLE);
            int numberOfMembers = members.size();
            ArrayList userList = new ArrayList(members);
            int count = numberOfMembers;
            // Only the first three entries are listed; the total shows the full count
            if (numberOfMembers > 3) {
                int limit = 3;
                for (int i = numberOfMembers - 1; i > limit - 1; i--) {
                    userList.remove(i);
                }
                count = userList.size();
            }
            for (int num = 0; num < count; num++) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                TextView textView = (TextView) inflater.inflate(
                        com.cybozu.kunailite.R.layout.schedule_edit_member_textview, null);
                CheckBoxBean checkBoxBean = (CheckBoxBean) userList.get(num);
                if (checkBoxBean != null) {
                    // Group entries (groupId 3) are shown in brackets.
                    if (3 == checkBoxBean.getGroupId()) {
                        textView.setText("[" + checkBoxBean.getValue() + "]");
                    } else {
                        textView.setText(checkBoxBean.getValue());
                    }
                }
                membersLayout.addView(textView);
            }
            membersTotal.setText(String.valueOf(numberOfMembers));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.cybozu.kunailite.R.layout.schedule_edit, container, false);
    }

    /**
     * Always finishes the activity; only an update sets RESULT_CANCELED first, otherwise the
     * result is left as it was.
     */
    public boolean onBackKeyPressed() {
        if (isUpdate) {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.cybozu.kunailite.R.id.sc_edit_time_root_layout
                || v.getId() == com.cybozu.kunailite.R.id.r_sc_edit_time_root_layout
                || v.getId() == com.cybozu.kunailite.R.id.r_sc_edit_date_root_layout) {
            // All three time rows open a picker with the same ScheduleRecord snapshot whose fields
            // carry the form: code holds eventType, repeating holds timeOnly, host and color the
            // start date and time, category and start the end date and time, end the repeat scope.
            // onActivityResult reads them back in this mapping.
            int rootLayoutId = v.getId();
            ScheduleRecord timeSettingBean = new ScheduleRecord();
            timeSettingBean.setCode(eventType);
            timeSettingBean.setAllDay(allDay);
            timeSettingBean.setRepeating(timeOnly);
            timeSettingBean.setHost(startDateText);
            timeSettingBean.setColor(startTimeText);
            timeSettingBean.setCategory(endDateText);
            timeSettingBean.setStart(endTimeText);
            timeSettingBean.setEnd(repeatScope);
            timeSettingBean.setNoEndPeriod(noEndPeriod);

            // The date-time picker is the default; the repeat date row and a banner's time row use
            // the date picker, the repeat time row the time picker.
            Intent intent = new Intent(getActivity(),
                    ScheduleDateTimeSelectActivity.class);
            if (rootLayoutId == com.cybozu.kunailite.R.id.r_sc_edit_date_root_layout) {
                intent.setClass(getActivity(), ScheduleDateSelectActivity.class);
            } else if (rootLayoutId == com.cybozu.kunailite.R.id.r_sc_edit_time_root_layout) {
                intent.setClass(getActivity(), ScheduleTimeSelectActivity.class);
            } else if (rootLayoutId == com.cybozu.kunailite.R.id.sc_edit_time_root_layout) {
                if ("banner".equals(eventType)) {
                    intent.setClass(getActivity(), ScheduleDateSelectActivity.class);
                }
            }
            Bundle extras = new Bundle();
            extras.putSerializable("timeSettingBean", timeSettingBean);
            intent.putExtras(extras);
            // Request code 20 is handled in onActivityResult.
            startActivityForResult(intent, 20);
        } else if (v.getId() == com.cybozu.kunailite.R.id.sc_members_root_layout) {
            openSelector(true);
        } else if (v.getId() == com.cybozu.kunailite.R.id.sc_facilities_root_layout) {
            openSelector(false);
        } else if (v.getId() == com.cybozu.kunailite.R.id.sc_normal_event) {
            // Switching tabs only changes eventType; refreshAll then rebuilds rows and date texts.
            eventType = "normal";
            refreshAll();
        } else if (v.getId() == com.cybozu.kunailite.R.id.sc_banner_event) {
            eventType = "banner";
            refreshAll();
        } else if (v.getId() == com.cybozu.kunailite.R.id.sc_repeat_event) {
            // Before switching to repeat, facilities whose key is in layoutItems are collected. If
            // any match, a dialog asks to remove them and RemoveConfirmClickListener receives the
            // list; only when none match does the switch happen here.
            ArrayList roomBeans = new ArrayList();
            if (!KunaiCommonUtil.isCollectionEmpty(facilities)) {
                List items = layoutItems();
                if (!KunaiCommonUtil.isCollectionEmpty(items)) {
                    Iterator facilitiesIterator = facilities.iterator();
                    while (facilitiesIterator.hasNext()) {
                        CheckBoxBean bean = (CheckBoxBean) facilitiesIterator.next();
                        if (items.contains(bean.getKey())) {
                            roomBeans.add(bean);
                        }
                    }
                }
            }
            if (!KunaiCommonUtil.isCollectionEmpty(roomBeans)) {
                Context context = getActivity();
                RemoveConfirmClickListener listener = new RemoveConfirmClickListener(this, roomBeans);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(com.cybozu.kunailite.R.string.sc_remove_facility_ms));
                builder.setPositiveButton(
                        context.getString(com.cybozu.kunailite.R.string.sc_remove_facility_ok), listener);
                builder.setNegativeButton(
                        context.getString(com.cybozu.kunailite.R.string.sc_remove_facility_cancel), listener);
                builder.create();
                builder.show();

            } else {
                eventType = "repeat";
                refreshAll();
            }
        } else if (v.getId() == com.cybozu.kunailite.R.id.confirm_bar_ok) {
            if (isUpdate) {
                ScheduleEditUsageLogger.getInstance().record(
                        "ScheduleEditExecuteUpdate", "", getActivity());
            } else {
                ScheduleEditUsageLogger.getInstance().record(
                        "ScheduleEditExecuteAdd", "", getActivity());
            }
            // Product and version settings are read via h.b. A normal, not-all-day entry on one
            // specific product and version shows an attention dialog, and ConfirmDialogListener
            // decides what follows.
            String kunaiProduct = androidx.core.app.h.b("kunai_system_setting",
                    "product",
                    "", getActivity());
            String kunaiVersion = androidx.core.app.h.b("kunai_system_setting",
                    "version",
                    "", getActivity());
            if ("normal".equals(eventType) && !allDay && "Garoon"
                    .equals(kunaiProduct) && "3.1.0"
                    .equals(kunaiVersion)) {
                Context context = getActivity();
                ConfirmDialogListener listener = new ConfirmDialogListener(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(com.cybozu.kunailite.R.drawable.common_dialog_attention);
                builder.setTitle(" ");
                builder.setMessage(context.getString(com.cybozu.kunailite.R.string.sc_grn310_attention));
                builder.setPositiveButton(
                        context.getString(com.cybozu.kunailite.R.string.sc_grn310_attention_ok), listener);
                builder.setNegativeButton(
                        context.getString(com.cybozu.kunailite.R.string.sc_grn310_attention_cancel), listener);
                builder.create();
                builder.show();
            } else {
                // Repeats are saved only when h.a() or isTokyoTimeZone holds; otherwise error code
                // cbmb_schedule_00002 is shown and nothing is saved.
                if ("repeat".equals(eventType)) {
                    if (androidx.core.app.h.a()
                            || KunaiCommonUtil.isTokyoTimeZone()) {
                        saveSchedule();
                    } else {
                        KunaiException e = new KunaiException();
                        e.setCode("cbmb_schedule_00002");
                        KunaiCommonUtil.showKunaiException(getActivity(), e, false);
                    }
                } else {
                    saveSchedule();

                }
            }
        } else if (v.getId() == com.cybozu.kunailite.R.id.confirm_bar_cancel) {
            if (isUpdate) {
                ScheduleEditUsageLogger.getInstance().record(
                        "ScheduleEditCancelUpdate", "", getActivity());
            } else {
                ScheduleEditUsageLogger.getInstance().record("ScheduleEditCancelAdd",
                        "",
                        getActivity());
            }
            // A passed-in bean returns RESULT_CANCELED through finishWithResult; otherwise the
            // activity just finishes.
            if (hasEventBean) {
                finishWithResult(false);
            } else {
                getActivity().finish();
            }
        } else if (v.getId() == com.cybozu.kunailite.R.id.sc_is_public) {
            // The switch is toggled through this click handler.
            SwitchView switchView = publicSwitch;
            switchView.setChecked(!switchView.isChecked());
        }
    }

    /**
     * Hands this fragment and its activity to SaveScheduleTask and starts it.
     */
    final void saveSchedule() {
        new SaveScheduleTask(this, getActivity()).execute();
    }

    /**
     * Reapplies tab colours, row visibility and date texts after eventType changes. The public
     * switch state is read first and set again last, so the tab change keeps it.
     */
    final void refreshAll() {
        boolean isPublic = publicSwitch.isChecked();
        updateTabColors();
        getItemSpacing();
        updateDateTimeViews();
        publicSwitch.setChecked(isPublic);
    }

    /**
     * RESULT_OK carries eventBean under events_bean; either way the activity finishes.
     */
    private void finishWithResult(boolean resultYes) {
        if (resultYes) {
            Intent it = new Intent();
            it.putExtra("events_bean", eventBean);
            getActivity().setResult(Activity.RESULT_OK, it);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
    }

    /**
     * Clears all eight date and time views, then rebuilds the texts in three modes: an existing or
     * passed entry from its first time span, a candidate from its span, otherwise from the current
     * time. Zones come from ScheduleHelper.getTimeZoneId with the detail's zones, the end zone
     * taking the start zone when the h.e check on it passes.
     */
    final void updateDateTimeViews() {
        startDateView.setText("");
        endDateView.setText("");
        startTimeView.setText("");
        endTimeView.setText("");
        rStartDateView.setText("");
        rEndDateView.setText("");
        rStartTimeView.setText("");
        rEndTimeView.setText("");

        String startTimezone = ScheduleHelper.getTimeZoneId(detailBean.getTimezone(),
                ScheduleUtil.toScheduleTypeCode(eventType), allDay);
        String endTimezone = ScheduleHelper.getTimeZoneId(
                androidx.core.app.h.e(detailBean.getEndTimezone()) ? startTimezone : detailBean.getEndTimezone(),
                ScheduleUtil.toScheduleTypeCode(eventType), allDay);

        // Existing or passed entry; nothing is shown when it has no time span.
        if (isUpdate || isReuse || hasEventBean) {
            List timeSpans = eventBean.getTimeSpans();
            if (!KunaiCommonUtil.isCollectionEmpty(timeSpans)) {
                TimeSpanBean timeSpan = (TimeSpanBean) timeSpans.get(0);
                if (timeSpan != null) {
                    long startTimeMillis = timeSpan.getStart();
                    long endTimeMillis = timeSpan.getEnd();
                    endDateTimeLine.setVisibility(View.VISIBLE);
                    // The weekday of the start in the start zone sets weekIndexText; for example a
                    // Wednesday gives 4 - 1 = "3".
                    if ("repeat".equals(eventType)) {
                        Calendar calendar = Calendar.getInstance(KunaiCommonUtil.getTimeZoneByName(startTimezone));
                        calendar.setTimeInMillis(startTimeMillis);
                        // Sunday becomes 0
                        weekIndexText = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK) - 1);
                        long repeatEnd;
                        long repeatStart;
                        // Passed bean: week from repeatBean, and the end from its end date plus
                        // start time, midnight when the h.e check on the start time passes, parsed
                        // in the start zone.
                        if (hasEventBean) {
                            weekIndexText = androidx.core.app.h.a((Object) repeatBean.getWeek());
                            String repeatTime = androidx.core.app.h.e(repeatBean.getStartTime())
                                    ? "00:00:00" : repeatBean.getStartTime();
                            repeatEnd = KunaiCommonUtil.parseDateMillis(repeatBean.getEndDate() + " " + repeatTime,
                                    "yyyy-MM-dd HH:mm:ss",
                                    KunaiCommonUtil.getTimeZoneByName(detailBean.getTimezone()).getID());
                            repeatStart = startTimeMillis;
                        } else {
                            // Otherwise the stored date and time fields are added together as
                            // millisecond values. With no end period, the end date is one year after
                            // the start date.
                            if (repeatBean.isNoEndPeriod()) {
                                long dateTime = KunaiCommonUtil.getOneYearLaterMillis(repeatBean.getStartDate());
                                repeatBean.setEndDate("" + dateTime);
                            }
                            long repeatEndDateMillis = androidx.core.app.h.a(repeatBean.getEndDate());
                            repeatEnd = androidx.core.app.h.a(repeatBean.getStartTime()) + repeatEndDateMillis;
                            long repeatStartDateMillis = androidx.core.app.h.a(repeatBean.getStartDate());
                            repeatStart = androidx.core.app.h.a(repeatBean.getStartTime()) + repeatStartDateMillis;
                        }
                        // A non-positive end falls back to defaultRepeatEnd, one month minus one
                        // day after the start.
                        long repeatEndMillis = repeatEnd <= 0L ? defaultRepeatEnd(startTimeMillis) : repeatEnd;
                        startDateText = (KunaiCommonUtil.formatMillisWithZone(startTimezone, startTimeMillis, "yyyy/MM/dd(E)"));
                        endDateText = (KunaiCommonUtil.formatMillisWithZone(endTimezone, repeatEndMillis, "yyyy/MM/dd(E)"));
                        startTimeText = (KunaiCommonUtil.formatMillisWithZone(startTimezone, startTimeMillis, "HH:mm"));
                        // The end time text comes from the span's end, while the end date text
                        // comes from the repeat's end.
                        endTimeText = (KunaiCommonUtil.formatMillisWithZone(endTimezone, endTimeMillis, "HH:mm"));

                        if (!allDay && !timeOnly) {

                            // Scope "this" shows only times: the date views receive the time texts
                            // and the repeat date row is hidden.
                            if ("this".equals(repeatScope)) {
                                startDateView.setText(startTimeText);
                                endDateView.setText(endTimeText);
                                rStartTimeView.setText(startTimeText);
                                rEndTimeView.setText(endTimeText);
                                rStartToEndLayout.setVisibility(View.VISIBLE);
                                rDateRootLayout.setVisibility(View.GONE);

                            } else {
                                startDateView.setText(startDateText);
                                endDateView.setText(endDateText);
                                startTimeView.setText(startTimeText);
                                endTimeView.setText(endTimeText);
                                rStartDateView.setText(startDateText);
                                rEndDateView.setText(endDateText);
                                rStartTimeView.setText(startTimeText);
                                rEndTimeView.setText(endTimeText);
                                rStartToEndLayout.setVisibility(View.VISIBLE);
                                rDateRootLayout.setVisibility(View.VISIBLE);
                            }

                        } else if (allDay) {
                            rStartTimeView.setText(getString(com.cybozu.kunailite.R.string.sc_all_day));
                            rStartToEndLayout.setVisibility(View.GONE);
                            if ("this".equals(repeatScope)) {
                                startDateView.setText(getString(com.cybozu.kunailite.R.string.sc_all_day));
                                rDateRootLayout.setVisibility(View.GONE);
                                endDateTimeLine.setVisibility(View.GONE);

                            } else {
                                startDateView.setText(startDateText);
                                endDateView.setText(endDateText);
                                rStartDateView.setText(startDateText);
                                rEndDateView.setText(endDateText);
                                rDateRootLayout.setVisibility(View.VISIBLE);
                            }
                        } else if (timeOnly) {
                            // Start-only: the end time text copies the start time.
                            endTimeText = startTimeText;
                            rStartTimeView.setText(endTimeText);
                            rStartToEndLayout.setVisibility(View.GONE);
                            if ("this".equals(repeatScope)) {
                                startDateView.setText(startTimeText);
                                rDateRootLayout.setVisibility(View.GONE);
                                endDateTimeLine.setVisibility(View.GONE);

                            } else {
                                startDateView.setText(startDateText);
                                endDateView.setText(endDateText);
                                startTimeView.setText(startTimeText);

                                rStartDateView.setText(startDateText);
                                rEndDateView.setText(endDateText);
                                rStartTimeView.setText(startTimeText);

                                rDateRootLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        // Updating with scope "all" shows the date of repeatStart instead of the
                        // span's start.
                        if ("all".equals(repeatScope) && isUpdate) {
                            startDateText = (KunaiCommonUtil.formatMillisWithZone(startTimezone, repeatStart,
                                    "yyyy/MM/dd(E)"));
                            startDateView.setText(startDateText);
                            rStartDateView.setText(startDateText);
                        }

                        // No end period outside scope "this": the flag is kept and both end date
                        // views show the no-period string.
                        if (repeatBean.isNoEndPeriod() && !"this".equals(repeatScope)) {
                            noEndPeriod = true;
                            endDateView.setText(com.cybozu.kunailite.R.string.sc_repeat_enddate_no_period);
                            rEndDateView.setText(com.cybozu.kunailite.R.string.sc_repeat_enddate_no_period);
                            if (!allDay && !timeOnly) {
                                endTimeView.setText(endTimeText);
                                rEndTimeView.setText(endTimeText);
                            }
                        }
                    } else if ("banner".equals(eventType)) {
                        startDateText = (KunaiCommonUtil.formatMillisWithZone(startTimezone, startTimeMillis, "yyyy/MM/dd(E)"));
                        endDateText = (KunaiCommonUtil.formatMillisWithZone(endTimezone, endTimeMillis, "yyyy/MM/dd(E)"));
                        startDateView.setText(startDateText);
                        endDateView.setText(endDateText);
                    } else if ("normal".equals(eventType)) {
                        updateDateRange(startTimeMillis, endTimeMillis);
                    }
                }
            }
        } else if (hasCandidate) {
            List timeSpans = eventBean.getTimeSpans();
            if (!KunaiCommonUtil.isCollectionEmpty(timeSpans)) {
                TimeSpanBean timeSpan = (TimeSpanBean) timeSpans.get(0);
                long startTimeMillis = timeSpan.getStart();
                long endTimeMillis = timeSpan.getEnd();
                endDateTimeLine.setVisibility(View.VISIBLE);
                if ("normal".equals(eventType)) {
                    updateDateRange(startTimeMillis, endTimeMillis);
                } else if ("banner".equals(eventType)) {
                    startDateText = KunaiCommonUtil.formatMillisWithZone(startTimezone, startTimeMillis, "yyyy/MM/dd(E)");
                    endDateText = KunaiCommonUtil.formatMillisWithZone(endTimezone, endTimeMillis, "yyyy/MM/dd(E)");
                    startDateView.setText(startDateText);
                    endDateView.setText(endDateText);
                } else if ("repeat".equals(eventType)) {
                    startDateText = KunaiCommonUtil.formatMillisWithZone(startTimezone, startTimeMillis, "yyyy/MM/dd(E)");
                    startTimeText = KunaiCommonUtil.formatMillisWithZone(startTimezone, startTimeMillis, "HH:mm");
                    endTimeText = KunaiCommonUtil.formatMillisWithZone(endTimezone, endTimeMillis, "HH:mm");
                    // A repeat from a candidate ends one month minus one day after the span's end.
                    endDateText = KunaiCommonUtil.formatMillisWithZone(endTimezone, defaultRepeatEnd(endTimeMillis),
                            "yyyy/MM/dd(E)");
                    if (!allDay && !timeOnly) {
                        startDateView.setText(startDateText);
                        endDateView.setText(endDateText);
                        startTimeView.setText(startTimeText);
                        endTimeView.setText(endTimeText);
                        rStartDateView.setText(startDateText);
                        rEndDateView.setText(endDateText);
                        rStartTimeView.setText(startTimeText);
                        rEndTimeView.setText(endTimeText);
                        rDateRootLayout.setVisibility(View.VISIBLE);
                        rStartToEndLayout.setVisibility(View.VISIBLE);
                    } else if (allDay) {
                        startDateView.setText(startDateText);
                        endDateView.setText(endDateText);
                        rStartDateView.setText(startDateText);
                        rEndDateView.setText(endDateText);
                        rStartTimeView.setText(getString(com.cybozu.kunailite.R.string.sc_all_day));
                        rStartToEndLayout.setVisibility(View.GONE);
                    } else if (timeOnly) {
                        endTimeText = startTimeText;
                        startDateView.setText(startDateText);
                        endDateView.setText(endDateText);
                        startTimeView.setText(startTimeText);
                        rStartDateView.setText(startDateText);
                        rEndDateView.setText(endDateText);
                        rStartTimeView.setText(startTimeText);
                        rStartToEndLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // New entry: the current time, or the chosen day set to the current hour. Example: a
            // chosen day at 09:30 opened at 14:20 gives that day at 14:30, since minutes come from
            // currentDate.
            long currentMillis = System.currentTimeMillis();
            if (currentDate > 0L) {
                Calendar yearMonthDayCalendar = Calendar.getInstance();
                yearMonthDayCalendar.setTimeInMillis(currentMillis);
                int hour = yearMonthDayCalendar.get(Calendar.HOUR_OF_DAY);

                Calendar selectedCalendar = Calendar.getInstance();
                selectedCalendar.setTimeInMillis(currentDate);
                selectedCalendar.set(Calendar.HOUR_OF_DAY, hour);
                currentMillis = selectedCalendar.getTimeInMillis();
            }

            startDateText = (KunaiCommonUtil.formatDateMillis(currentMillis, "yyyy/MM/dd(E)"));
            endDateTimeLine.setVisibility(View.VISIBLE);
            if ("repeat".equals(eventType)) {
                Calendar nextMonthCal = Calendar.getInstance();
                nextMonthCal.setTimeInMillis(currentMillis);
                nextMonthCal.add(Calendar.MONTH, 1);
                long nextMilis = nextMonthCal.getTimeInMillis();
                // lastMilis is one month ahead minus 24 hours, the default end of a new repeat.
                long oneDayMilis = 24 * 60 * 60 * 1000;
                long lastMilis = nextMilis - oneDayMilis;
                if (!allDay && !timeOnly) {
                    startTimeText = KunaiCommonUtil.formatNextHour(currentMillis);
                    // Starts at the next full hour and lasts one hour, e.g. 14:20 gives 15:00 to 16:00.
                    endTimeText = KunaiCommonUtil.formatNextHour(currentMillis + 1 * 60 * 60 * 1000);
                    endDateText = KunaiCommonUtil.formatDateMillis(lastMilis, "yyyy/MM/dd(E)");
                    startTimeView.setText(startTimeText);
                    endDateView.setText(endDateText);
                    endTimeView.setText(endTimeText);
                    rStartTimeView.setText(startTimeText);
                    rEndDateView.setText(endDateText);
                    rEndTimeView.setText(endTimeText);
                    rDateRootLayout.setVisibility(View.VISIBLE);
                    rStartToEndLayout.setVisibility(View.VISIBLE);
                } else if (allDay) {
                    endDateText = KunaiCommonUtil.formatDateMillis(KunaiCommonUtil.addMonthsToMillis(1,
                            KunaiCommonUtil.parseDateToMillis(endDateText, "yyyy/MM/dd(E)") - 86400000L), "yyyy/MM/dd(E)");
                    endDateView.setText(endDateText);
                    rEndDateView.setText(endDateText);
                    rStartTimeView.setText(getString(com.cybozu.kunailite.R.string.sc_all_day));
                    rStartToEndLayout.setVisibility(View.GONE);
                } else if (timeOnly) {
                    endDateText = KunaiCommonUtil.formatDateMillis(lastMilis, "yyyy/MM/dd(E)");
                    startTimeView.setText(startTimeText);
                    endDateView.setText(endDateText);
                    rStartTimeView.setText(startTimeText);
                    rEndDateView.setText(endDateText);
                    rStartToEndLayout.setVisibility(View.GONE);
                }
                startDateView.setText(startDateText);
                rStartDateView.setText(startDateText);

            } else if ("banner".equals(eventType)) {
                // A new banner defaults to a one-day range.
                endDateText = startDateText;
                startDateView.setText(endDateText);
                endDateView.setText(endDateText);
            } else if ("normal".equals(eventType)) {
                startDateView.setText(startDateText);
                if (!allDay && !timeOnly) {
                    startTimeText = KunaiCommonUtil.formatNextHour(currentMillis);
                    endDateText = (KunaiCommonUtil.formatDateMillis(currentMillis, "yyyy/MM/dd(E)"));
                    endTimeText = KunaiCommonUtil.formatNextHour(currentMillis + 1 * 60 * 60 * 1000);
                    startTimeView.setText(startTimeText);
                    endDateView.setText(endDateText);
                    endTimeView.setText(endTimeText);
                } else if (allDay) {
                    endDateText = (KunaiCommonUtil.formatDateMillis(currentMillis, "yyyy/MM/dd(E)"));
                    endDateView.setText(endDateText);
                } else if (timeOnly) {
                    endDateTimeLine.setVisibility(View.GONE);
                    startTimeText = KunaiCommonUtil.formatNextHour(currentMillis);
                    startTimeView.setText(startTimeText);
                }
            }

            // fromNoSchedule overrides both dates with the start_date text; for a repeat the end
            // moves one month minus a day later. That text must parse with yyyy/MM/dd(E).
            if (getArguments().getBoolean("fromNoSchedule", false)) {
                String scheduleDate = getArguments().getString("start_date");
                startDateText = scheduleDate;
                endDateText = scheduleDate;

                startDateView.setText(scheduleDate);
                rStartDateView.setText(scheduleDate);

                if ("repeat".equals(eventType)) {
                    endDateText = KunaiCommonUtil.formatDateMillis(
                            defaultRepeatEnd(KunaiCommonUtil.parseDateToMillis(endDateText, "yyyy/MM/dd(E)")),
                            "yyyy/MM/dd(E)");
                }
                endDateView.setText(endDateText);
                rEndDateView.setText(endDateText);
            }
        }

    }

    /**
     * Guarantees eventBean, detailBean and repeatBean are non-null. New detail and repeat beans
     * are not attached to eventBean here; collectInput attaches them before saving. For passed-in
     * events it also rebuilds the single time span from the stored strings, which requires
     * getOwner to be non-null.
     */
    final void ensureEventData() {
        if (eventBean == null) {
            eventBean = new ScheduleInfoBean();

        }
        if (eventBean.getOwner() == null) {
            detailBean = new ScheduleOwnerBean();
        } else {
            detailBean = eventBean.getOwner();
        }

        if (eventBean.getEvent() == null) {
            repeatBean = new ScheduleEvent();
        } else {
            repeatBean = eventBean.getEvent();
        }
        // Repeats parse the rule's strings in the owner zones: all-day uses dates only; a timed
        // rule whose end time fails the h.e check ends on the start date when the end date passes
        // it, and an end of 0 means neither part is usable. Timed normal entries are parsed in UTC
        // to match the UTC strings collectInput writes.
        if (hasEventBean) {
            TimeSpanBean spanBean = new TimeSpanBean();
            String eventStartZone = eventBean.getOwner().getTimezone();
            String eventEndZone = eventBean.getOwner().getEndTimezone();
            if (androidx.core.app.h.e(eventEndZone)) {
                eventEndZone = eventStartZone;
            }
            long millis;
            long endMillis;
            if (androidx.core.app.h.b((Object) detailBean.getEventType()).equals("repeat")) {
                if (androidx.core.app.h.b((Object) detailBean.getAllDay()).equals("true")) {
                    millis = KunaiCommonUtil.parseDateMillis(repeatBean.getStartDate(), "yyyy-MM-dd", eventStartZone);
                    endMillis = KunaiCommonUtil.parseDateMillis(repeatBean.getEndDate(), "yyyy-MM-dd", eventEndZone);
                } else {
                    millis = KunaiCommonUtil.parseDateMillis(repeatBean.getStartDate() + " " + repeatBean.getStartTime(),
                            "yyyy-MM-dd HH:mm:ss", eventStartZone);
                    if (androidx.core.app.h.e(repeatBean.getEndTime())) {
                        if (!androidx.core.app.h.e(repeatBean.getEndDate())) {
                            endMillis = KunaiCommonUtil.parseDateMillis(repeatBean.getEndDate(), "yyyy-MM-dd", eventEndZone);
                        } else {
                            endMillis = 0L;
                        }
                    } else if (androidx.core.app.h.e(repeatBean.getEndDate())) {
                        endMillis = KunaiCommonUtil.parseDateMillis(repeatBean.getStartDate() + " " + repeatBean.getEndTime(),
                                "yyyy-MM-dd HH:mm:ss", eventEndZone);
                    } else {
                        endMillis = KunaiCommonUtil.parseDateMillis(repeatBean.getEndDate() + " " + repeatBean.getEndTime(),
                                "yyyy-MM-dd HH:mm:ss", eventEndZone);
                    }
                }
            } else if (androidx.core.app.h.b((Object) detailBean.getEventType()).equals("banner")) {
                millis = KunaiCommonUtil.parseDateMillis(eventBean.getStartDate(), "yyyy-MM-dd", eventStartZone);
                endMillis = KunaiCommonUtil.parseDateMillis(eventBean.getEndDate(), "yyyy-MM-dd", eventEndZone);
            } else {
                if (androidx.core.app.h.b((Object) detailBean.getAllDay()).equals("true")) {
                    millis = KunaiCommonUtil.parseDateMillis(eventBean.getStartDate(), "yyyy-MM-dd", eventStartZone);
                    endMillis = KunaiCommonUtil.parseDateMillis(eventBean.getEndDate(), "yyyy-MM-dd", eventEndZone);
                } else {
                    millis = KunaiCommonUtil.parseDateMillis(eventBean.getStartDate() + " " + eventBean.getStartTime(),
                            "yyyy-MM-dd HH:mm:ss", "UTC");
                    endMillis = KunaiCommonUtil.parseDateMillis(eventBean.getEndDate() + " " + eventBean.getEndTime(),
                            "yyyy-MM-dd HH:mm:ss", "UTC");
                }
            }
            spanBean.setStart(millis);
            spanBean.setEnd(endMillis);
            ArrayList eventArray = new ArrayList();
            eventArray.add(spanBean);
            eventBean.setTimeSpans(eventArray);
        }
    }

    /**
     * Toggles rows by event type: repeat shows the condition row and hides the time row, the other
     * types the reverse. The public row follows publicAllowed for repeat and normal and is hidden
     * for banners; then the facility and purpose rows are reevaluated.
     */
    final void getItemSpacing() {
        if (eventType.equals("repeat")) {
            repeatConditionLayout.setVisibility(View.VISIBLE);
            if (publicAllowed) {
                publicLayout.setVisibility(View.VISIBLE);
            } else {
                publicLayout.setVisibility(View.GONE);
            }
            timeRootLayout.setVisibility(View.GONE);
        } else {
            timeRootLayout.setVisibility(View.VISIBLE);
            repeatConditionLayout.setVisibility(View.GONE);
            if (publicAllowed && eventType.equals("normal")) {
                publicLayout.setVisibility(View.VISIBLE);
            } else {
                publicLayout.setVisibility(View.GONE);
            }
        }
        updateFacilityVisibility();
        checkFacilityConflicts();
    }

    /**
     * Resets all three tabs to grey, then highlights the one matching eventType in blue; an
     * unknown type leaves all grey.
     */
    final void updateTabColors() {
        TextView repeatEventTab = repeatTab;
        TextView normalEventTab = normalTab;
        TextView bannerEventTab = bannerTab;
        int color = Color.parseColor("#aeaeae");
        normalEventTab.setBackgroundResource(com.cybozu.kunailite.R.drawable.common_kindtab_bg_side);
        normalEventTab.setTextColor(color);
        color = Color.parseColor("#aeaeae");
        bannerEventTab.setBackgroundResource(com.cybozu.kunailite.R.drawable.common_kindtab_bg_middle);
        bannerEventTab.setTextColor(color);
        color = Color.parseColor("#aeaeae");
        repeatEventTab.setBackgroundResource(com.cybozu.kunailite.R.drawable.common_kindtab_bg_side);
        repeatEventTab.setTextColor(color);
        if ("normal".equals(eventType)) {
            color = Color.parseColor("#48a8eb");
            normalEventTab.setBackgroundResource(com.cybozu.kunailite.R.drawable.common_kindtab_bg_side_select);
            normalEventTab.setTextColor(color);
        } else if ("banner".equals(eventType)) {
            color = Color.parseColor("#48a8eb");
            bannerEventTab.setBackgroundResource(com.cybozu.kunailite.R.drawable.common_kindtab_bg_middle_select);
            bannerEventTab.setTextColor(color);
        } else if ("repeat".equals(eventType)) {
            color = Color.parseColor("#48a8eb");
            repeatEventTab.setBackgroundResource(com.cybozu.kunailite.R.drawable.common_kindtab_bg_side_select);
            repeatEventTab.setTextColor(color);
        }
    }

    /**
     * Rebuilds the facility list (first three names and the total) and reruns the conflict check.
     * Without a conflict, new and reused entries clear the purpose text and stored value, while
     * updates and passed beans reload the stored purpose.
     */
    final void updateFacilityViews() {
        facilityLayout.removeAllViews();
        if (KunaiCommonUtil.isCollectionEmpty(facilities)) {
            View root = new View(getActivity());
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
            facilityLayout.addView(root);
            facilitiesTotal.setVisibility(View.INVISIBLE);
        } else {
            facilityLayout.setVisibility(View.VISIBLE);
            facilitiesTotal.setVisibility(View.VISIBLE);
            int numberOfFacilities = facilities.size();
            ArrayList userList = new ArrayList(facilities);
            int count = numberOfFacilities;
            // Only the first three entries are listed; the total shows the full count
            if (numberOfFacilities > 3) {
                int limit = 3;
                for (int i = numberOfFacilities - 1; i > limit - 1; i--) {
                    userList.remove(i);
                }
                count = userList.size();
            }
            for (int num = 0; num < count; num++) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                TextView textView = (TextView) inflater.inflate(com.cybozu.kunailite.R.layout.schedule_edit_member_textview, null);
                CheckBoxBean checkBoxBean = (CheckBoxBean) userList.get(num);
                if (checkBoxBean != null) {
                    textView.setText(checkBoxBean.getValue());
                }
                facilityLayout.addView(textView);
            }
            facilitiesTotal.setText(String.valueOf(numberOfFacilities));
        }

        if (!checkFacilityConflicts()) {
            // By precedence this reads isReuse || (!hasEventBean && !isUpdate).
            if (isReuse || !hasEventBean && !isUpdate) {
                purposeEdit.setText("");
                detailBean.setFacilityUsingPurpose("");
            }
            if (hasEventBean || isUpdate) {
                ScheduleOwnerBean detail = detailBean;
                if (detail != null) {
                    purposeEdit.setText(androidx.core.app.h.b((Object) detail.getFacilityUsingPurpose()));
                }
            }
        }
    }

    /**
     * Logs usage and opens the member or facility selector with the current list; facility picks
     * pass IS_NOAPPROVAL true unless eventType is "normal". The result returns under request code
     * 99.
     */
    private void openSelector(boolean isMember) {
        Intent intent;

        if (isMember) {
            if (isUpdate) {
                ScheduleEditUsageLogger.getInstance().record(
                        "ScheduleEditUpdateUsersCell", "", getActivity());
            } else {
                ScheduleEditUsageLogger.getInstance().record("ScheduleEditAddUsersCell", "", getActivity());
            }
            UsageLogPrefs.getInstance().saveUsage((
                    "UsersSelectDisplay"), (""), getActivity());
            intent = new Intent(getActivity(), MemberSelectorActivity.class);
            intent.putParcelableArrayListExtra("checkBoxBean", members);
        } else {
            if (isUpdate) {
                ScheduleEditUsageLogger.getInstance().record(
                        "ScheduleEditUpdateFacilitiesCell", "", getActivity());
            } else {
                ScheduleEditUsageLogger.getInstance().record(
                        "ScheduleEditAddFacilitiesCell", "", getActivity());
            }
            FacilitiesUsageLogger.getInstance().record(
                    "FacilitiesSelectDisplay", "", getActivity());
            intent = new Intent(getActivity(), FacilitySelectorActivity.class);
            intent.putParcelableArrayListExtra("checkBoxBean", facilities);
            intent.putExtra("IS_NOAPPROVAL", !"normal".equals(eventType));
        }
        intent.putExtra("memberType", isMember);
        startActivityForResult(intent, 99);
    }

    /**
     * Binds views and listeners. Runs before onActivityCreated, which uses confirmOkButton and
     * titleEdit.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        publicSwitch = (SwitchView) view.findViewById(com.cybozu.kunailite.R.id.sc_is_public);
        commentEdit = (EditText) view.findViewById(com.cybozu.kunailite.R.id.sc_comment);
        normalTab = (TextView) view.findViewById(com.cybozu.kunailite.R.id.sc_normal_event);
        bannerTab = (TextView) view.findViewById(com.cybozu.kunailite.R.id.sc_banner_event);
        repeatTab = (TextView) view.findViewById(com.cybozu.kunailite.R.id.sc_repeat_event);
        titleEdit = (EditText) view.findViewById(com.cybozu.kunailite.R.id.sc_schedule_title);
        membersLayout = (LinearLayout) view.findViewById(com.cybozu.kunailite.R.id.sc_members_layout);
        facilityLayout = (LinearLayout) view.findViewById(com.cybozu.kunailite.R.id.sc_facility_layout);
        membersRoot = (RelativeLayout) view.findViewById(com.cybozu.kunailite.R.id.sc_members_root_layout);
        eventTypeLayout = (LinearLayout) view.findViewById(com.cybozu.kunailite.R.id.sc_event_type_layout);
        facilitiesRoot = (RelativeLayout) view.findViewById(com.cybozu.kunailite.R.id.sc_facilities_root_layout);
        publicLayout = (RelativeLayout) view.findViewById(com.cybozu.kunailite.R.id.sc_public_layout);
        repeatConditionLayout = (LinearLayout) view.findViewById(com.cybozu.kunailite.R.id.sc_repeat_condition_layout);
        RelativeLayout kindLayout = (RelativeLayout) view.findViewById(com.cybozu.kunailite.R.id.sc_edit_kind_layout);
        kindSpinner = (Spinner) view.findViewById(com.cybozu.kunailite.R.id.sc_edit_kind_content);
        membersTotal = (TextView) view.findViewById(com.cybozu.kunailite.R.id.sc_members_total);
        facilitiesTotal = (TextView) view.findViewById(com.cybozu.kunailite.R.id.sc_facilities_total);
        repeatTypeLayout = (RelativeLayout) view.findViewById(com.cybozu.kunailite.R.id.sc_repeat_type_layout);
        repeatConditionContent = (TextView) view.findViewById(com.cybozu.kunailite.R.id.sc_repeat_condition_content);
        weekLayout = (RelativeLayout) view.findViewById(com.cybozu.kunailite.R.id.sc_repeat_week_layout);
        weekContent = (TextView) view.findViewById(com.cybozu.kunailite.R.id.sc_repeat_week_content);
        monthLayout = (RelativeLayout) view.findViewById(com.cybozu.kunailite.R.id.sc_repeat_month_layout);
        monthContent = (TextView) view.findViewById(com.cybozu.kunailite.R.id.sc_repeat_month_content);
        timeRootLayout = (RelativeLayout) view.findViewById(com.cybozu.kunailite.R.id.sc_edit_time_root_layout);
        startDateView = (TextView) view.findViewById(com.cybozu.kunailite.R.id.start_date);
        startTimeView = (TextView) view.findViewById(com.cybozu.kunailite.R.id.start_time);
        endDateView = (TextView) view.findViewById(com.cybozu.kunailite.R.id.end_date);
        endTimeView = (TextView) view.findViewById(com.cybozu.kunailite.R.id.end_time);
        purposeLayout = (RelativeLayout) view.findViewById(com.cybozu.kunailite.R.id.facility_using_purpose_lay);
        purposeEdit = (EditText) view.findViewById(com.cybozu.kunailite.R.id.facility_using_purpose);
        rStartDateView = (TextView) view.findViewById(com.cybozu.kunailite.R.id.r_start_date);
        rStartTimeView = (TextView) view.findViewById(com.cybozu.kunailite.R.id.r_start_time);
        rEndDateView = (TextView) view.findViewById(com.cybozu.kunailite.R.id.r_end_date);
        rEndTimeView = (TextView) view.findViewById(com.cybozu.kunailite.R.id.r_end_time);
        rDateRootLayout = view.findViewById(com.cybozu.kunailite.R.id.r_sc_edit_date_root_layout);
        rTimeRootLayout = view.findViewById(com.cybozu.kunailite.R.id.r_sc_edit_time_root_layout);
        rStartToEndLayout = view.findViewById(com.cybozu.kunailite.R.id.r_start_to_end);
        endDateTimeLine = (LinearLayout) view.findViewById(com.cybozu.kunailite.R.id.end_date_time_line);
        confirmOkButton = (Button) view.findViewById(com.cybozu.kunailite.R.id.confirm_bar_ok);
        confirmCancelButton = (Button) view.findViewById(com.cybozu.kunailite.R.id.confirm_bar_cancel);
        confirmOkButton.setOnClickListener(this);
        confirmCancelButton.setOnClickListener(this);
        repeatTypeLayout.setOnClickListener(new RepeatTypeClickListener(this));
        weekLayout.setOnClickListener(new WeekDayClickListener(this));
        monthLayout.setOnClickListener(new ScheduleAddClickListener(this));
        publicSwitch.setStyle(1);
        publicSwitch.setOnClickListener(this);
        membersRoot.setOnClickListener(this);
        facilitiesRoot.setOnClickListener(this);
        normalTab.setOnClickListener(this);
        bannerTab.setOnClickListener(this);
        repeatTab.setOnClickListener(this);
        timeRootLayout.setOnClickListener(this);
        rDateRootLayout.setOnClickListener(this);
        rTimeRootLayout.setOnClickListener(this);
    }

    /**
     * Reads the creation arguments; getArguments must not be null since getBoolean is called on it
     * directly. A non-null eventBean here later marks hasEventBean.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        isSelfEvent = bundle.getBoolean("isSelfEvent", true);
        isReuse = bundle.getBoolean("schedule_reuse", false);
        eventId = bundle.getString("eventId");
        initialAffiliation = (CheckBoxBean) bundle.getParcelable("afference");
        eventBean = (ScheduleInfoBean) bundle.getSerializable("events_bean");
        currentDate = bundle.getLong("currentDate", 0L);

        super.onCreate(savedInstanceState);
    }

    /**
     * Resets the flags and lists, creates the repository, derives isUpdate and the repeat scope,
     * loads the label arrays and starts LoadTask. A passed bean supplies its own update flag;
     * otherwise an event id that fails the h.e check without reuse means update.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        titleEdit.requestFocus();
        repository = new ScheduleRepository(getActivity());
        members = new ArrayList();
        facilities = new ArrayList();
        isUpdate = false;
        hasEventBean = false;

        userId = androidx.core.app.h.b(SettingsCache.settings.get("userId"));

        if (eventBean != null) {
            isUpdate = eventBean.isUpdate();
            ownerIncluded = eventBean.isOwnerIncluded();
            hasEventBean = true;
        } else if (!androidx.core.app.h.e(eventId) && !isReuse) {
            isUpdate = true;
        }

        if (hasEventBean) {
            if (eventBean.getLink() != null) {
                repeatScope = eventBean.getLink().getUrl();
                repeatEndDate = eventBean.getLink().getLabel();
            }
        } else {
            Bundle args = getArguments();

            if (args != null) {
                repeatScope = args.getString("repeat_type");
                repeatEndDate = args.getString("repeat_date");
            }
        }
        // Null becomes empty so later equals calls on the scope do not fail.
        repeatScope = (repeatScope == null ? "" : repeatScope);
        repeatEndDate = (repeatEndDate == null ? "" : repeatEndDate);

        Resources resources = getResources();
        repeatTypeNames = resources.getStringArray(com.cybozu.kunailite.R.array.repeat_condition_type);
        weekNames = resources.getStringArray(com.cybozu.kunailite.R.array.day_of_week);
        monthNames = resources.getStringArray(com.cybozu.kunailite.R.array.day_of_month);

        if (isUpdate) {
            confirmOkButton.setText(com.cybozu.kunailite.R.string.sc_tab_menu_modify);
        } else {
            confirmOkButton.setText(com.cybozu.kunailite.R.string.sc_tab_menu_add);
        }
        confirmCancelButton.setText(com.cybozu.kunailite.R.string.sc_tab_menu_cancel);
        // LoadTask starts only after every field set above is in place.
        new LoadTask(this, getActivity()).execute();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Only RESULT_OK is handled. Code 20 is the time picker, codes 1 and 99 carry selector
     * results, and any other code sets RESULT_OK and finishes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 1) {
                if (requestCode == 20) {
                    ScheduleRecord timeSettingBean = (ScheduleRecord) intent.getSerializableExtra("timeSettingBean");
                    // Reads the ScheduleRecord back in the same field mapping onClick wrote.
                    eventType = timeSettingBean.getCode();
                    allDay = timeSettingBean.isAllDay();
                    timeOnly = timeSettingBean.isRepeating();
                    startDateText = timeSettingBean.getHost();
                    startTimeText = timeSettingBean.getColor();
                    endDateText = timeSettingBean.getCategory();
                    endTimeText = timeSettingBean.getStart();
                    repeatScope = timeSettingBean.getEnd();
                    noEndPeriod = timeSettingBean.isNoEndPeriod();
                    endDateTimeLine.setVisibility(View.VISIBLE);
                    repeatBean.setNoEndPeriod(noEndPeriod);
                    if ("this".equals(repeatScope)) {
                        if (timeOnly) {
                            endDateTimeLine.setVisibility(View.GONE);
                            startDateView.setText(startTimeText);
                            rStartTimeView.setText(startTimeText);
                            rStartToEndLayout.setVisibility(View.GONE);
                            rEndTimeView.setText("");
                        } else if (allDay) {
                            endDateTimeLine.setVisibility(View.GONE);
                            startDateView.setText(getString(com.cybozu.kunailite.R.string.sc_all_day));
                            rStartTimeView.setText(getString(com.cybozu.kunailite.R.string.sc_all_day));
                            rStartToEndLayout.setVisibility(View.GONE);
                            rEndTimeView.setText("");
                        } else {
                            startDateView.setText(startTimeText);
                            endDateView.setText(endTimeText);
                            rStartTimeView.setText(startTimeText);
                            rEndTimeView.setText(endTimeText);
                            rStartToEndLayout.setVisibility(View.VISIBLE);
                        }
                    } else if ("normal".equals(eventType)) {
                        if (timeOnly) {
                            endDateTimeLine.setVisibility(View.GONE);
                            startDateView.setText(startDateText);
                            startTimeView.setText(startTimeText);
                        } else if (allDay) {
                            setDateTimeTexts(startDateText, "", endDateText, "");
                        } else {
                            setDateTimeTexts(startDateText, startTimeText, endDateText, endTimeText);
                        }
                    } else if ("banner".equals(eventType)) {
                        setDateTimeTexts(startDateText, "", endDateText, "");
                    } else if ("repeat".equals(eventType)) {
                        if (timeOnly) {
                            setRepeatDateTimeTexts(startDateText, startTimeText, endDateText, "");
                            rStartTimeView.setText(startTimeText);
                            rStartToEndLayout.setVisibility(View.GONE);
                            rEndTimeView.setText("");
                        } else if (allDay) {
                            setRepeatDateTimeTexts(startDateText, "", endDateText, "");
                            rStartTimeView.setText(getString(com.cybozu.kunailite.R.string.sc_all_day));
                            rStartToEndLayout.setVisibility(View.GONE);
                            rEndTimeView.setText("");
                        } else {
                            setRepeatDateTimeTexts(startDateText, startTimeText, endDateText, endTimeText);
                            rStartToEndLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    updateFacilityVisibility();
                    checkFacilityConflicts();
                    return;
                }
                if (requestCode != 99) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    return;
                }
            }
            // Selected beans replace the list wholesale, and a matching EventsMemberBean list goes
            // into eventBean's members or facilities; memberType defaults to true when the extra
            // is missing.
            if (intent != null) {
                ArrayList selectedBeans = intent.getParcelableArrayListExtra("checkBoxBean");
                boolean memberType = intent.getBooleanExtra("memberType", true);
                ArrayList memberBeans = new ArrayList<>();
                for (CheckBoxBean bean : (ArrayList<CheckBoxBean>) selectedBeans) {
                    if (bean != null) {
                        EventsMemberBean memberBean = new EventsMemberBean();
                        if (memberType) {
                            memberBean.setMemberId(bean.getKey());
                        } else {
                            memberBean.setDepartment(bean.getKey());
                        }
                        memberBean.setName(bean.getValue());
                        memberBeans.add(memberBean);
                    }
                }
                if (memberType) {
                    eventBean.setMembers(memberBeans);
                    members = selectedBeans;
                    membersLayout.removeAllViewsInLayout();
                    updateMemberViews();
                } else {
                    eventBean.setFacilities(memberBeans);
                    facilities = selectedBeans;
                    facilityLayout.removeAllViewsInLayout();
                    updateFacilityViews();
                }
            }
        }
    }

    /**
     * Writes the same four texts into both the normal and the repeat views.
     */
    private void setDateTimeTexts(String start, String startTime, String end, String endTime) {
        startDateView.setText(start);
        startTimeView.setText(startTime);
        endDateView.setText(end);
        endTimeView.setText(endTime);
        rStartDateView.setText(start);
        rStartTimeView.setText(startTime);
        rEndDateView.setText(end);
        rEndTimeView.setText(endTime);
    }

    /**
     * Adds one month then subtracts one day in the device zone; for example day 15 gives day 14 of
     * the next month, and Calendar clamps a 31st to the last day of a shorter month first.
     */
    private long defaultRepeatEnd(long start) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(start);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.DATE, -1);
        long repeatEnd = cal.getTimeInMillis();
        return repeatEnd;
    }

    /**
     * With no end period the no-period string replaces the end date.
     */
    private void setRepeatDateTimeTexts(String start, String startTime, String end, String endTime) {
        if (noEndPeriod) {
            setDateTimeTexts(start, startTime, getString(com.cybozu.kunailite.R.string.sc_repeat_enddate_no_period), endTime);
        } else {
            setDateTimeTexts(start, startTime, end, endTime);
        }
    }

    /**
     * Parses dateTime in the given zone and formats it as UTC HH:mm:ss; null when the h.e check on
     * dateTime passes.
     */
    private String toUtcTime(String timezone, String dateTime, String oldFormat) {
        if (!androidx.core.app.h.e(dateTime)) {
            return KunaiCommonUtil.formatUtc(KunaiCommonUtil.parseDateMillis(dateTime, oldFormat, timezone), "HH:mm:ss");
        }
        return null;
    }

    /**
     * Parses and formats in the same zone, so only the pattern changes from yyyy/MM/dd to
     * yyyy-MM-dd.
     */
    private String toServerDate(String timezone, String date) {
        long dateTimeL = KunaiCommonUtil.parseDateMillis(date, "yyyy/MM/dd", timezone);
        return KunaiCommonUtil.formatMillisWithZone(timezone, dateTimeL, "yyyy-MM-dd");
    }

    /**
     * Parses dateTime in the given zone and formats it as a UTC yyyy-MM-dd date; null when the h.e
     * check passes.
     */
    private String toUtcDate(String timezone, String dateTime, String oldFormat) {
        if (!androidx.core.app.h.e(dateTime)) {
            return KunaiCommonUtil.formatUtc(KunaiCommonUtil.parseDateMillis(dateTime, oldFormat, timezone), "yyyy-MM-dd");
        }
        return null;
    }

    /**
     * Timed and start-only entries use the device zone; all-day entries use the owner's zones
     * through ScheduleHelper, so eventBean.getOwner must not be null then.
     */
    private void updateDateRange(long start, long end) {
        String timezoneInfo = KunaiCommonUtil.getTimeZoneId();
        if (!allDay && !timeOnly) {
            startDateText = (KunaiCommonUtil.formatMillisWithZone(timezoneInfo, start, "yyyy/MM/dd(E)"));
            endDateText = (KunaiCommonUtil.formatMillisWithZone(timezoneInfo, end, "yyyy/MM/dd(E)"));

            startTimeText = (KunaiCommonUtil.formatMillisWithZone(timezoneInfo, start, "HH:mm"));
            endTimeText = (KunaiCommonUtil.formatMillisWithZone(timezoneInfo, end, "HH:mm"));
            startDateView.setText(startDateText);
            endDateView.setText(endDateText);
            startTimeView.setText(startTimeText);
            endTimeView.setText(endTimeText);
        } else if (allDay) {

            String startTimezone = ScheduleHelper.getTimeZoneId(eventBean.getOwner().getTimezone(),
                    ScheduleUtil.toScheduleTypeCode(eventType), allDay);

            String endTimezone = ScheduleHelper.getTimeZoneId(eventBean.getOwner().getEndTimezone(),
                    ScheduleUtil.toScheduleTypeCode(eventType), allDay);
            startDateText = (KunaiCommonUtil.formatMillisWithZone(startTimezone, start, "yyyy/MM/dd(E)"));
            endDateText = (KunaiCommonUtil.formatMillisWithZone(endTimezone, end, "yyyy/MM/dd(E)"));
            startTimeText = (KunaiCommonUtil.formatMillisWithZone(startTimezone, start, "HH:mm"));
            endTimeText = (KunaiCommonUtil.formatMillisWithZone(endTimezone, end, "HH:mm"));
            startDateView.setText(startDateText);
            endDateView.setText(endDateText);
        } else if (timeOnly) {

            startDateText = (KunaiCommonUtil.formatMillisWithZone(timezoneInfo, start, "yyyy/MM/dd(E)"));
            endDateText = (KunaiCommonUtil.formatMillisWithZone(timezoneInfo, end, "yyyy/MM/dd(E)"));
            startTimeText = (KunaiCommonUtil.formatMillisWithZone(timezoneInfo, start, "HH:mm"));
            endTimeText = (KunaiCommonUtil.formatMillisWithZone(timezoneInfo, end, "HH:mm"));
            startDateView.setText(startDateText);
            startTimeView.setText(startTimeText);
            endDateTimeLine.setVisibility(View.GONE);
        }
    }

    /**
     * Facilities apply only to timed entries that are not banners.
     */
    private void updateFacilityVisibility() {
        boolean visible = !"banner".equals(eventType) && !allDay && !timeOnly;
        KunaiCommonUtil.setVisibleOrGone(facilitiesRoot, visible);
    }

    /**
     * True only when the facility row is visible, the type is normal and some facility key is in
     * layoutItems; the purpose row and field are shown or hidden to match.
     */
    private boolean checkFacilityConflicts() {
        boolean conflict = false;
        if (facilitiesRoot.getVisibility() == View.VISIBLE) {
            if ("normal".equals(eventType)) {
                if (!KunaiCommonUtil.isCollectionEmpty(facilities)) {
                    List items = layoutItems();
                    if (!KunaiCommonUtil.isCollectionEmpty(items)) {
                        Iterator facilitiesIterator = facilities.iterator();
                        while (facilitiesIterator.hasNext()) {
                            CheckBoxBean bean = (CheckBoxBean) facilitiesIterator.next();
                            if (items.contains(bean.getKey())) {
                                conflict = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        KunaiCommonUtil.setVisibleOrGone(purposeLayout, conflict);
        KunaiCommonUtil.setVisibleOrGone(purposeEdit, conflict);
        return conflict;
    }

    /**
     * Maps the index to a repeat name and picker visibility; a hidden picker resets its index text
     * to "0". An index outside 0 to 8 leaves repeatCondition as it was and hides both pickers.
     */
    private void updateRepeatPickers(int condition) {
        int weekV = View.GONE;
        int monthV = View.GONE;
        switch (condition) {
        case 0:
            repeatCondition = "day";
            break;
        case 1:
            repeatCondition = "weekday";
            break;
        case 2:
            repeatCondition = "week";
            weekV = View.VISIBLE;
            break;
        case 3:
            repeatCondition = "1stweek";
            weekV = View.VISIBLE;
            break;
        case 4:
            repeatCondition = "2ndweek";
            weekV = View.VISIBLE;
            break;
        case 5:
            repeatCondition = "3rdweek";
            weekV = View.VISIBLE;
            break;
        case 6:
            repeatCondition = "4thweek";
            weekV = View.VISIBLE;
            break;
        case 7:
            repeatCondition = "lastweek";
            weekV = View.VISIBLE;
            break;
        case 8:
            weekV = View.GONE;
            monthV = View.VISIBLE;
            repeatCondition = "month";
            break;
        }

        if (monthV == View.GONE) {
            monthIndexText = "0";
        }

        if (weekV == View.GONE) {
            weekIndexText = "0";
        }

        weekLayout.setVisibility(weekV);
        monthLayout.setVisibility(monthV);
    }

    /**
     * Adds one toolbar text item: the modify title when updating, the add title otherwise.
     */
    @Override
    public void populateItems(List list) {
        if (isUpdate) {
            list.add(new TextItem(com.cybozu.kunailite.R.string.sc_schedule_modify));
        } else {
            list.add(new TextItem(com.cybozu.kunailite.R.string.sc_add_plans));
        }
    }

}
