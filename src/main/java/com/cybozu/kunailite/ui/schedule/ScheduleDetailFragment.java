/*
 * Shows one schedule event in detail and runs the edit, reuse, join or leave, delete, star, follow
 * and attachment actions on it. onResume and reload start a ScheduleFollowTask. Static helpers
 * such as loadEventDetail, loadEventByMasterId, refreshSyncStatus and bindEventDetail take the
 * fragment as an argument and fill, check or display its eventDetail. For a repeat event, each
 * action passes through a single-choice dialog; applyRepeatOption turns the chosen index into a
 * scope and a date, stored on the bean as its link before the task or edit screen runs. Conflict
 * events and the follow list open as child fragments that report back through onResult with
 * request codes 9 and 2.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import helper.ApiParameterWriter;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.common.bean.AttachmentViewHolder;
import com.cybozu.kunailite.common.bean.AutoDownloader;
import com.cybozu.kunailite.common.bean.BitmapCache;
import com.cybozu.kunailite.common.bean.Callback;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.bean.DelayedCallback;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.Message2;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.database.dao.ItemRepository;
import com.cybozu.kunailite.common.database.dao.JobRepository;
import com.cybozu.kunailite.common.database.dao.MessageRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.task.DownloadManager;
import com.cybozu.kunailite.common.ui.KunaiUrlTextView;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.view2.LinearLayoutForListView;
import com.cybozu.kunailite.prefs.KunaiOnlyAppUsageLogger;
import com.cybozu.kunailite.prefs.ScheduleDetailUsageLogger;
import com.cybozu.kunailite.schedule.adapter.FollowAdapter;
import com.cybozu.kunailite.schedule.alarm.ScheduleHelper;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.schedule.bean.EventsMemberBean;
import com.cybozu.kunailite.schedule.bean.GroupBean;
import com.cybozu.kunailite.schedule.bean.ScheduleDetailBean;
import com.cybozu.kunailite.schedule.bean.ScheduleEvent;
import com.cybozu.kunailite.schedule.bean.ScheduleInfoBean;
import com.cybozu.kunailite.schedule.bean.ScheduleLink;
import com.cybozu.kunailite.schedule.bean.ScheduleOwnerBean;
import com.cybozu.kunailite.schedule.bean.TimeSpanBean;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;
import com.cybozu.kunailite.ui.ScheduleEditActivity;
import com.cybozu.kunailite.ui.SelectedMembersActivity;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

public final class ScheduleDetailFragment extends StarredBaseFragment implements
		View.OnClickListener, DialogInterface.OnClickListener,
		FollowResultCallback, Callback {
	LinearLayout tempDatetimeLayout;
	/**
	 * Zone id used for the main start time and the repeat dialog dates. bindEventDetail sets it
	 * from the owner's timezone, event type and all-day flag.
	 */
	String timeZoneId;
	LinearLayout tempDatetimeListLayout;
	/**
	 * Zone used to format the end time. It equals timeZoneId when h.e holds for the owner's end
	 * timezone.
	 */
	String endTimeZoneId;
	/**
	 * True when the event type is "3", the type shown with the tentative label. bindEventDetail
	 * sets it, and createToolbarItems uses it to disable edit, join or leave, reuse and delete.
	 */
	boolean isTemporary;
	private boolean isVersionEqual;
	LinearLayout eventConflictLayout;
	AutoDownloader attachmentWatcher;
	LinearLayout eventConflictListLayout;
	LinearLayout customerInfoLayout;
	/**
	 * True while this event's id sits in the job repository's idList or errorIdList. It disables
	 * edit, join or leave, delete and the add-follow button, but not reuse.
	 */
	boolean isPendingSync;
	LinearLayout customerNameLayout;
	/**
	 * Target fragment cast in onCreate. It stays null when there is no target or the cast throws.
	 */
	FollowResultCallback resultCallback;
	RelativeLayout customerPhoneLayout;
	/**
	 * Only one load is kept here: cancelLoadTask cancels and clears it before each new task is
	 * started.
	 */
	ScheduleFollowTask loadTask;
	RelativeLayout customerAddressLayout;
	/**
	 * Created once in the first onResume and reused afterwards. onPause marks it pending and
	 * onResume calls flush on it.
	 */
	DelayedCallback reloadGuard;
	TextView customerNameView;
	LocalBroadcastManager broadcastManager;
	TextView customerZipCodeView;
	TextView customerAddressView;
	TextView customerPhoneView;
	private ImageButton mapButton;
	private ImageButton phoneButton;
	LinearLayout separatorLayout;
	LinearLayout remarkLayout;
	KunaiUrlTextView remarkView;
	RelativeLayout memberLayout;
	LinearLayout memberListLayout;
	TextView memberCountView;
	LinearLayout facilityListLayout;
	RelativeLayout facilityLayout;
	TextView facilityCountView;
	LinearLayout usingPurposeLayout;
	TextView usingPurposeView;
	RelativeLayout followLayout;
	LinearLayoutForListView followListView;
	TextView followCountView;
	private LinearLayout attachmentListLayout;
	LinearLayout attachmentLayout;
	ScheduleRepository scheduleRepository;
	/**
	 * Event bean that the views show and the actions work on. It is null until a loader fills it.
	 */
	ScheduleInfoBean eventDetail;
	/**
	 * Action that the shared yes/no dialog confirms. onClick(DialogInterface, int) reads it when
	 * the positive button is pressed.
	 */
	EventAction dialogAction;
	/**
	 * Index picked in the repeat dialog. applyRepeatOption maps 0 to "all", 1 to "this" and 2 to
	 * "after".
	 */
	int selectedRepeatIndex;
	/**
	 * Set to 2 for edit, 1 for join or leave and 0 for delete, just before the repeat dialog
	 * opens.
	 */
	int repeatDialogType;
	/**
	 * Taken from the "curStartDay" argument and sent as the current day of the detail query.
	 */
	long currentStartDay;
	/**
	 * Start millis of the first time span. The repeat dialog date, the repeat link date and the
	 * follow fragment's start date are all formatted from it.
	 */
	long selectedStartTime;
	/**
	 * Passed to the edit screen as "schedule_reuse". onReuseClicked sets it to true and
	 * onEditClicked sets it to false.
	 */
	boolean isReuse;
	boolean isConfirmed;
	/**
	 * True when the owner's public type is "3", "4" or "5" (see isRestricted). When true, edit and
	 * reuse show error 00004 instead.
	 */
	boolean isEditRestricted;
	TextView typeView;
	/**
	 * Defaults to true when the argument is absent. When false, star state, follow data and
	 * conflict removal take the other-user paths.
	 */
	boolean isSelfEvent;
	ImageView privacyIcon;
	TextView titleView;
	/**
	 * Controls whether the conflict list is bound. openConflictEvent passes false to the detail it
	 * opens, so conflicts are listed one level deep only.
	 */
	boolean showConflictEvents;
	ImageView syncIcon;
	/**
	 * Set to true in onActivityCreated and overwritten by checkStored. Star state is applied only
	 * while it is true.
	 */
	boolean isStored;
	ImageView attachmentIcon;
	String eventType;
	TextView startEndLabel;
	String eventMasterId;
	TextView startDateTimeView;
	/**
	 * Start millis held as a string. onCreate reads it with Bundle.getLong, which returns 0 for a
	 * missing key, so "0" means no start was passed.
	 */
	String startTime;
	TextView endDateTimeView;
	String endTime;
	LinearLayout repeatConditionLayout;
	/**
	 * Holds "all", "this" or "after" after applyRepeatOption has run, and null before that.
	 */
	private String repeatType;
	TextView repeatConditionView;
	private String repeatDate;
	TextView repeatEndDateView;
	String displayTitle;
	/**
	 * Starts as true and is recomputed by the loaders from the member list. It picks the join or
	 * leave icon and the dialog wording.
	 */
	boolean isJoined = true;
	private BitmapCache iconCache = new BitmapCache();
	/**
	 * onResume registers it for the file-removed and download-finished actions, and onPause
	 * unregisters it.
	 */
	BroadcastReceiver fileReceiver = new FileEventReceiver2(this);

	/**
	 * Stores the chosen repeat scope on the bean first, so the delete task runs with the link
	 * already set.
	 */
	static void deleteWithRepeatOption(ScheduleDetailFragment fragment) {
		fragment.applyRepeatOption();
		new ScheduleDeleteTask(fragment, fragment.getActivity()).execute();
	}

	// action: 0 = edit, 1 = join/leave, 2 = delete
	private void showRepeatChoiceDialog(int action) {
		// An action other than 0, 1 or 2 keeps this empty array, and the dialog then shows no
		// choices.
		CharSequence[] items = new CharSequence[0];
		if (action == 0) {
			items = getResources().getStringArray(R.array.repeat_modify_operation);
		} else if (action == 1) {
			// The join wording is used while the user is not among the members, and the leave
			// wording otherwise.
			if (!isJoined) {
				items = getResources().getStringArray(R.array.repeat_join_operation);
			} else {
				items = getResources().getStringArray(R.array.repeat_leave_operation);
			}
		} else if (action == 2) {
			items = getResources().getStringArray(R.array.repeat_delete_operation);
		}
		int length = items.length;
		for (int index = 0; index < length; index++) {
			// The same date is formatted for every item. Each item string is used as a
			// String.format pattern with that date as its only argument, so an item without a
			// placeholder keeps its text.
			String date = KunaiCommonUtil.formatMillisWithZone(timeZoneId, selectedStartTime, "yyyy-MM-dd");
			CharSequence item = items[index];
			if (item != null) {
				items[index] = String.format(item.toString(), date);
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.sc_schedule_modify));
		// Reset to 0 to match the preselected first item, so confirming without a tap applies
		// scope "all".
		this.selectedRepeatIndex = 0;
		// DialogChoiceListener gets the fragment, and the confirm listener then acts on the chosen
		// index.
		builder.setSingleChoiceItems(items, 0, new DialogChoiceListener(this));
		builder.setPositiveButton(getString(R.string.sc_confirm), new DialogActionClickListener(this));
		builder.setNegativeButton(getString(R.string.cancel), new RepeatOperationCancelListener(this));
		builder.create().show();
	}

	/**
	 * Applies the repeat scope before building the edit intent, so startEdit puts repeat_type and
	 * repeat_date into the bundle.
	 */
	static void editWithRepeatOption(ScheduleDetailFragment fragment) {
		fragment.applyRepeatOption();
		fragment.startEdit();
	}

	/**
	 * Start and end go into the query only when h.e is false for them and they are not "0"; "0"
	 * marks a time that was not passed as an argument.
	 */
	static void loadEventDetail(ScheduleDetailFragment fragment) throws KunaiException {
		GroupBean query = new GroupBean();
		query.setId(fragment.eventMasterId);
		if (!androidx.core.app.h.e(fragment.startTime) && !fragment.startTime.equals("0")) {
			query.setStart(fragment.startTime);
		}
		if (!androidx.core.app.h.e(fragment.endTime) && !fragment.endTime.equals("0")) {
			query.setEnd(fragment.endTime);
		}
		query.setCurrentDay(String.valueOf(fragment.currentStartDay));
		// The restriction and join flags are both derived from the bean just fetched, so they
		// always match the shown detail.
		fragment.isEditRestricted = fragment.isRestricted(fragment.eventDetail = fragment.scheduleRepository.getEventDetail(query));
		fragment.isJoined = ScheduleHelper.containsCurrentUser(fragment.eventDetail.getMembers());
	}

	static void loadEventByMasterId(ScheduleDetailFragment fragment) throws KunaiException {
		// The earlier bean's conflicts are saved, so reloading by id keeps them while conflicts
		// are shown.
		ScheduleInfoBean previous = fragment.eventDetail;
		List conflicts = previous != null ? previous.getConflicts() : null;
		try {
			// A failed lookup is only printed. The bean serialized under
			// "events_beanScheduleTargetSearchListActivity" in the arguments is used instead.
			fragment.eventDetail = fragment.scheduleRepository.getEventById(fragment.eventMasterId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fragment.eventDetail == null) {
			fragment.eventDetail = (ScheduleInfoBean) fragment.getArguments()
					.getSerializable("events_beanScheduleTargetSearchListActivity");
		}
		ScheduleInfoBean detail = fragment.eventDetail;
		if (detail != null) {
			if (fragment.showConflictEvents) {
				detail.setConflicts(conflicts);
			}
			// The fragment's own start and end strings replace the bean's times.
			fragment.eventDetail.setStartTime(fragment.startTime);
			fragment.eventDetail.setEndTime(fragment.endTime);
			TimeSpanBean dateTime = new TimeSpanBean();
			dateTime.setStart(androidx.core.app.h.a(fragment.startTime));
			dateTime.setEnd(androidx.core.app.h.a(fragment.endTime));
			// The entry built from the fragment's own start and end goes in at index 0.
			// `bindEventDetail` and `startEdit` both read `getTimeSpans().get(0)`, so this entry
			// decides what they show and pass on.
			fragment.eventDetail.getTimeSpans().add(0, dateTime);
			if (fragment.eventDetail.getOwner() != null) {
				// A type "2" event without an end date is marked as having no end period, and
				// bindEventDetail then shows the no-period text for it.
				if (fragment.eventDetail.getOwner().getEventType().equals("2")) {
					String endDate = fragment.eventDetail.getEvent().getEndDate();
					if (endDate == null || "".equals(endDate)) {
						fragment.eventDetail.getEvent().setNoEndPeriod(true);
					}
				}
				// The restriction is recomputed only when an owner exists. Otherwise the earlier
				// value stays.
				fragment.isEditRestricted = fragment.isRestricted(fragment.eventDetail);
			}
			// Join state comes from whether the current user appears among the members.
			fragment.isJoined = ScheduleHelper.containsCurrentUser(fragment.eventDetail.getMembers());
			if (!KunaiCommonUtil.isCollectionEmpty(fragment.eventDetail.getExternalFiles())) {
				List attachments = fragment.eventDetail.getExternalFiles();
				// Attachments of a loaded detail are written through `ItemRepository` with the
				// Schedule storage. Nothing is written when the list is empty.
				new ItemRepository(com.cybozu.kunailite.app.AppType.Schedule.getFactory().createHandler(fragment.getActivity())).refreshStatuses(attachments);
			}
		}
	}

	/**
	 * Builds the header toolbar: a title, then edit, join or leave, reuse and delete. isTemporary
	 * disables all four actions, while isPendingSync disables all of them except reuse.
	 */
	final List createToolbarItems() {
		ArrayList list = new ArrayList();
		list.add(new TextItem(R.string.sc_schedule_detail));
		EditClickListener editListener = new EditClickListener(this);
		MenuEntry editItem = new IconMenuItem(R.drawable.common_tool_edit,
				editListener, R.string.schedule_message_mail_edit);
		editItem.setEnabled(!isTemporary && !isPendingSync);
		list.add(editItem);
		MenuEntry joinLeaveItem;
		// The join icon appears only for another user's event the user hasn't joined. A self event
		// always shows leave.
		if (!isSelfEvent && !isJoined) {
			joinLeaveItem = new IconMenuItem(R.drawable.schedule_menu_join, null,
					R.string.sc_menu_join);
			joinLeaveItem.setEnabled(!isTemporary && !isPendingSync);
		} else {
			joinLeaveItem = new IconMenuItem(R.drawable.schedule_menu_leave, null,
					R.string.sc_menu_leave);
			joinLeaveItem.setEnabled(!isTemporary && !isPendingSync);
		}
		// Both icons share one listener. It is set after construction because the constructor got
		// null.
		joinLeaveItem.setClickListener(new AttendClickListener(this));
		list.add(joinLeaveItem);
		ReuseScheduleClickListener reuseListener = new ReuseScheduleClickListener(this);
		MenuEntry reuseItem = new IconMenuItem(R.drawable.common_menu_reuse,
				reuseListener, R.string.message_reuse);
		reuseItem.setEnabled(!isTemporary);
		list.add(reuseItem);
		ScheduleDeleteClickListener deleteListener = new ScheduleDeleteClickListener(this);
		MenuEntry deleteItem = new IconMenuItem(R.drawable.common_menu_trash,
				deleteListener, R.string.schedule_delete);
		deleteItem.setEnabled(!isTemporary && !isPendingSync);
		list.add(deleteItem);
		return list;
	}

	static void cacheMembers(ScheduleDetailFragment fragment) throws KunaiException {
		// Sends the bean's members and facilities to the repository together.
		fragment.scheduleRepository.syncMembers(fragment.eventDetail.getMembers(), fragment.eventDetail.getFacilities());
	}

	/**
	 * An index outside 0 to 2 leaves repeatType as it was. This method reads the owner's timezone,
	 * so eventDetail and its owner must already be loaded.
	 */
	final void applyRepeatOption() {
		int index = this.selectedRepeatIndex;
		if (index == 0) {
			repeatType = "all";
		} else if (index == 1) {
			repeatType = "this";
		} else if (index == 2) {
			repeatType = "after";
		}
		// The date is formatted as yyyy-MM-dd in the owner's timezone from selectedStartTime.
		repeatDate = KunaiCommonUtil.formatMillisWithZone(eventDetail.getOwner().getTimezone(), selectedStartTime, "yyyy-MM-dd");
		// The link carries the repeat scope: its url is the type and its label the date.
		ScheduleLink option = new ScheduleLink();
		option.setUrl(repeatType);
		option.setLabel(repeatDate);
		eventDetail.setLink(option);
	}

	static boolean checkStored(ScheduleDetailFragment fragment) throws KunaiException {
		// The flag is stored on the fragment and also returned, in a single expression.
		return fragment.isStored = fragment.scheduleRepository.existsEvent(fragment.eventMasterId);
	}

	/**
	 * Opens the edit screen with request code 1. onActivityResult pops this fragment when that
	 * screen returns RESULT_OK.
	 */
	final void startEdit() {
		Intent intent = new Intent(getActivity(), ScheduleEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("eventId", eventMasterId);
		bundle.putString("startTime", startTime);
		bundle.putString("endTime", endTime);
		ScheduleInfoBean detail = this.eventDetail;
		if (detail != null) {
			List dateTimes = detail.getTimeSpans();
			if (!KunaiCommonUtil.isCollectionEmpty(dateTimes)) {
				TimeSpanBean dateTime = (TimeSpanBean) dateTimes.get(0);
				if (dateTime != null) {
					// When no start was passed ("0"), the first time span's start goes into the
					// bundle instead. The same applies to the end just below.
					if (androidx.core.app.h.e(startTime) || startTime.equals("0")) {
						bundle.putString("startTime", String.valueOf(dateTime.getStart()));
					}
					if (androidx.core.app.h.e(endTime) || endTime.equals("0")) {
						bundle.putString("endTime", String.valueOf(dateTime.getEnd()));
					}
				}
			}
		}
		bundle.putString("repeat_type", repeatType);
		bundle.putString("repeat_date", repeatDate);
		bundle.putBoolean("schedule_reuse", isReuse);
		bundle.putBoolean("isSelfEvent", isSelfEvent);
		// The whole bean is sent, including the link set by applyRepeatOption.
		bundle.putSerializable("events_beanScheduleTargetSearchListActivity", this.eventDetail);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}

	static void bindEventDetail(ScheduleDetailFragment fragment) {
		ScheduleInfoBean detail = fragment.eventDetail;
		if (detail != null) {
			// The owner must be non-null here. Every branch below reads its type, times and flags.
			ScheduleOwnerBean info = detail.getOwner();
			TextView typeView = fragment.typeView;
			fragment.eventType = info.getEventType();
			String typeText = fragment.getString(R.string.sc_normal);
			// Type "4" gets the banner label, "2" the repeat title, "3" the tentative label, and
			// any other value the normal label.
			if (info.getEventType().equals("4")) {
				typeText = fragment.getString(R.string.sc_banner);
			} else if (info.getEventType().equals("2")) {
				typeText = fragment.getString(R.string.sc_repeat_title);
			} else if (info.getEventType().equals("3")) {
				typeText = fragment.getString(R.string.sc_schedule_type_tentative);
			}
			typeView.setText(typeText);
			ImageView privacyIcon = fragment.privacyIcon;
			String privacyType = fragment.eventDetail.getOwner().getPublicType();
			// The privacy icon shows for public types "2", "3" and "5". This set differs from the
			// "3", "4", "5" set that isRestricted uses.
			boolean isPrivate = "2".equals(privacyType) || "3".equals(privacyType) || "5".equals(privacyType);
			privacyIcon.setVisibility(isPrivate ? View.VISIBLE : View.GONE);
			String title = fragment.displayTitle = KunaiCommonUtil.buildDisplayTitle(info.getTitle(), info.getEventMenu());
			fragment.titleView.setText(title);
			List dateTimes = fragment.eventDetail.getTimeSpans();
			if (!KunaiCommonUtil.isCollectionEmpty(dateTimes)) {
				// Both zone ids are set only when at least one time span exists. Otherwise they
				// keep earlier values.
				fragment.timeZoneId = ScheduleHelper.getTimeZoneId(info.getTimezone(), info.getEventType(), "1".equals(info.getAllDay()));
				fragment.endTimeZoneId = androidx.core.app.h.e(info.getEndTimezone()) ? fragment.timeZoneId
						: ScheduleHelper.getTimeZoneId(info.getEndTimezone(), info.getEventType(), "1".equals(info.getAllDay()));
				TimeSpanBean dateTime = (TimeSpanBean) dateTimes.get(0);
				long start = dateTime.getStart();
				long end = dateTime.getEnd();
				// The assignment also sets isTemporary for the toolbar. For type "3", the passed
				// start and end override the span; when no end is passed, end equals start and
				// both views show the same time.
				if (fragment.isTemporary = info.getEventType().equals("3")) {
					if (!androidx.core.app.h.e(fragment.startTime) && !fragment.startTime.equals("0")) {
						start = Long.parseLong(fragment.startTime);
					}
					if (!androidx.core.app.h.e(fragment.endTime) && !fragment.endTime.equals("0")) {
						end = Long.parseLong(fragment.endTime);
					} else {
						end = start;
					}
				}
				String pattern;
				// Banner events, and those where h.i holds for the all-day flag, are shown as a
				// date only. All others also show hours and minutes.
				if (!info.getEventType().equals("4") && !androidx.core.app.h.i(info.getAllDay())) {
					pattern = "yyyy/MM/dd(E) HH:mm";
				} else {
					pattern = "yyyy/MM/dd(E)";
				}
				fragment.startDateTimeView.setText(KunaiCommonUtil.formatMillisWithZone(fragment.timeZoneId, start, pattern));
				// When startOnly is "1", the label reads as a single date and the end view is
				// hidden.
				if (info.getStartOnly().equals("1")) {
					fragment.startEndLabel.setText(fragment.getText(R.string.sc_date));
					fragment.endDateTimeView.setVisibility(View.GONE);
				} else {
					fragment.startEndLabel.setText(fragment.getText(R.string.sc_start_end));
					fragment.endDateTimeView.setVisibility(View.VISIBLE);
					fragment.endDateTimeView.setText(KunaiCommonUtil.formatMillisWithZone(fragment.endTimeZoneId, end, pattern));
				}
				// This always takes the span start, even when a tentative event displayed an
				// overridden start above.
				fragment.selectedStartTime = dateTime.getStart();
			}
			if (info.getEventType().equals("2")) {
				fragment.repeatConditionLayout.setVisibility(View.VISIBLE);
				ScheduleEvent repeatInfo = fragment.eventDetail.getEvent();
				long startMillis = fragment.selectedStartTime;
				String zoneId = fragment.timeZoneId;
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(startMillis);
				// Setting the zone after the millis keeps the instant and recomputes the fields in
				// that zone, so DAY_OF_WEEK is the weekday in the event's own zone.
				calendar.setTimeZone(TimeZone.getTimeZone(zoneId));
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				String repeatKind = repeatInfo.getType();
				TextView conditionView = fragment.repeatConditionView;
				Context context = fragment.getActivity();
				String dayName = "";
				String condition;
				// Repeat kinds "1" to "9" each pick one condition string; any other kind gets "".
				if (repeatKind.equals("1")) {
					condition = context.getText(R.string.sc_schedule_repeat_day).toString();
				} else if (repeatKind.equals("2")) {
					condition = context.getText(R.string.sc_schedule_repeat_weekday).toString();
				} else if (repeatKind.equals("3")) {
					condition = context.getText(R.string.sc_schedule_repeat_week).toString();
				} else if (repeatKind.equals("4")) {
					condition = context.getText(R.string.sc_schedule_repeat_1stweek).toString();
				} else if (repeatKind.equals("5")) {
					condition = context.getText(R.string.sc_schedule_repeat_2ndweek).toString();
				} else if (repeatKind.equals("6")) {
					condition = context.getText(R.string.sc_schedule_repeat_3rdweek).toString();
				} else if (repeatKind.equals("7")) {
					condition = context.getText(R.string.sc_schedule_repeat_4thweek).toString();
				} else if (repeatKind.equals("8")) {
					condition = context.getText(R.string.sc_schedule_repeat_lastweek).toString();
				} else if (repeatKind.equals("9")) {
					condition = context.getText(R.string.sc_schedule_repeat_month).toString();
				} else {
					condition = "";
				}
				if ("9".equals(repeatKind)) {
					// monthly: "0" means the last day of the month
					String day = fragment.eventDetail.getEvent().getDay();
					condition = day.equals("0")
							? ApiParameterWriter.start(condition).append(fragment.getString(R.string.sc_schedule_end_of_month))
							.toString()
							: ApiParameterWriter.startWith(condition, day).append(fragment.getString(R.string.sc_day)).toString();
				} else if (!"1".equals(repeatKind) && !"2".equals(repeatKind)) {
					// Kinds "3" to "8" and unknown kinds are formatted with the weekday name as
					// their one argument. Kinds "1" and "2" keep their string unchanged.
					Object[] formatArgs = new Object[1];
					String[] dayNames = fragment.getActivity().getResources()
							.getStringArray(R.array.repeat_day_of_week);
					// Calendar numbers Sunday as 1 through Saturday as 7, so day n maps to
					// dayNames[n-1]. For example, a Wednesday start (4) takes dayNames[3].
					switch (dayOfWeek) {
						case 1:
							dayName = dayNames[0];
							break;
						case 2:
							dayName = dayNames[1];
							break;
						case 3:
							dayName = dayNames[2];
							break;
						case 4:
							dayName = dayNames[3];
							break;
						case 5:
							dayName = dayNames[4];
							break;
						case 6:
							dayName = dayNames[5];
							break;
						case 7:
							dayName = dayNames[6];
							break;
						default:
							break;
					}
					formatArgs[0] = dayName;
					condition = String.format(condition, formatArgs);
				}
				conditionView.setText(condition);
				// A no-end-period repeat shows fixed text. Otherwise the end date is formatted as
				// yyyy-MM-dd in timeZoneId.
				if (repeatInfo.isNoEndPeriod()) {
					fragment.repeatEndDateView.setText(fragment.getText(R.string.sc_repeat_enddate_no_period));
				} else {
					TextView endDateView = fragment.repeatEndDateView;
					String endZoneId = fragment.timeZoneId;
					long endDate = androidx.core.app.h.a(repeatInfo.getEndDate());
					endDateView.setText(KunaiCommonUtil.formatMillisWithZone(endZoneId, androidx.core.app.h.a(repeatInfo.getEndTime()) + endDate, "yyyy-MM-dd"));
				}
			} else {
				fragment.repeatConditionLayout.setVisibility(View.GONE);
			}
			if (info.getEventType().equals("3")) {
				fragment.tempDatetimeLayout.setVisibility(View.VISIBLE);
				// Rows are cleared first, so binding again does not duplicate the candidate list.
				fragment.tempDatetimeListLayout.removeAllViews();
				if (!KunaiCommonUtil.isCollectionEmpty(fragment.eventDetail.getTemporaryDates())) {
					for (int index = 0; index < fragment.eventDetail.getTemporaryDates().size(); index++) {
						TimeSpanBean candidate = (TimeSpanBean) fragment.eventDetail.getTemporaryDates()
								.get(index);
						LinearLayout layout = (LinearLayout) LayoutInflater.from(fragment.getActivity())
								.inflate(R.layout.schedule_temporary_candidates, null);
						TextView startView = (TextView) layout.findViewById(R.id.sc_temp_start_date);
						TextView endView = (TextView) layout.findViewById(R.id.sc_temp_end_date);
						TextView facilityView = (TextView) layout.findViewById(R.id.sc_temp_facility);
						// Candidate times go through formatDateMillis with no zone id, unlike the
						// main start and end.
						startView.setText(KunaiCommonUtil.formatDateMillis(candidate.getStart(), "yyyy/MM/dd(E) HH:mm"));
						endView.setText(KunaiCommonUtil.formatDateMillis(candidate.getEnd(), "yyyy/MM/dd(E) HH:mm"));
						// The facility line shows only when h.e is false for the candidate's name.
						if (!androidx.core.app.h.e(candidate.getName())) {
							facilityView.setVisibility(View.VISIBLE);
							facilityView.setText(candidate.getName());
						} else {
							facilityView.setVisibility(View.GONE);
						}
						fragment.tempDatetimeListLayout.addView(layout);
					}
				}
			} else {
				fragment.tempDatetimeLayout.setVisibility(View.GONE);
			}
			if (fragment.showConflictEvents) {
				List conflicts = fragment.eventDetail.getConflicts();
				if (!KunaiCommonUtil.isCollectionEmpty(conflicts)) {
					fragment.eventConflictLayout.setVisibility(View.VISIBLE);
					// Cleared before refilling, as with the other lists, so a reload shows each
					// conflict once.
					fragment.eventConflictListLayout.removeAllViews();
					if (!KunaiCommonUtil.isCollectionEmpty(conflicts)) {
						for (EventBean bean : (List<EventBean>) conflicts) {
							LinearLayout layout = (LinearLayout) LayoutInflater.from(fragment.getActivity())
									.inflate(R.layout.schedule_conflict_items, null);
							RelativeLayout itemLayout = (RelativeLayout) layout.findViewById(R.id.sc_lay_conflict_events);
							((TextView) layout.findViewById(R.id.sc_conflict_item_menu))
									.setText(bean.getDetail());
							fragment.eventConflictListLayout.addView(layout);
							String eventId = bean.getEventId();
							long start = bean.getStartTime();
							long end = bean.getEndTime();
							// A conflict counts as confirmed when it was read or the current user,
							// from SettingsCache, owns it.
							boolean confirmed = bean.isRead() || bean.getOwner().equals(SettingsCache.settings.get("userId"));
							// Each row gets its own listener carrying that conflict's id, start,
							// end and confirmed flag.
							itemLayout.setOnClickListener(new ActionClickListener(fragment, eventId, start, end, confirmed));
						}
					}
				} else {
					fragment.eventConflictLayout.setVisibility(View.GONE);
				}
			}
			ScheduleDetailBean customer = fragment.eventDetail.getDetail();
			// The customer block shows only for a non-null detail that is not empty. Its address,
			// name and phone rows each hide on their own when h.e holds for their values.
			if (customer != null && !customer.isEmpty()) {
				fragment.customerInfoLayout.setVisibility(View.VISIBLE);
				// The address row hides only when h.e holds for both the zip code and the address.
				// Otherwise each part hides or shows by itself.
				if (androidx.core.app.h.e(customer.getZipCode()) && androidx.core.app.h.e(customer.getPhysicalAddress())) {
					fragment.customerAddressLayout.setVisibility(View.GONE);
				} else {
					fragment.customerAddressLayout.setVisibility(View.VISIBLE);
					if (androidx.core.app.h.e(customer.getZipCode())) {
						fragment.customerZipCodeView.setVisibility(View.GONE);
					} else {
						fragment.customerZipCodeView.setVisibility(View.VISIBLE);
						fragment.customerZipCodeView.setText(customer.getZipCode());
					}
					if (androidx.core.app.h.e(customer.getPhysicalAddress())) {
						fragment.customerAddressView.setVisibility(View.GONE);
					} else {
						fragment.customerAddressView.setVisibility(View.VISIBLE);
						fragment.customerAddressView.setText(customer.getPhysicalAddress());
					}
				}
				if (androidx.core.app.h.e(customer.getCompanyName())) {
					fragment.customerNameLayout.setVisibility(View.GONE);
				} else {
					fragment.customerNameLayout.setVisibility(View.VISIBLE);
					fragment.customerNameView.setText(customer.getCompanyName());
				}
				if (androidx.core.app.h.e(customer.getCompanyTelephoneNumber())) {
					fragment.customerPhoneLayout.setVisibility(View.GONE);
				} else {
					fragment.customerPhoneLayout.setVisibility(View.VISIBLE);
					fragment.customerPhoneView.setText(customer.getCompanyTelephoneNumber());
				}
			} else {
				fragment.customerInfoLayout.setVisibility(View.GONE);
			}
			// The separator shows when at least one of the conflict, customer or tentative blocks
			// is visible.
			if (fragment.eventConflictLayout.getVisibility() != View.VISIBLE
					&& fragment.customerInfoLayout.getVisibility() != View.VISIBLE
					&& fragment.tempDatetimeLayout.getVisibility() != View.VISIBLE) {
				fragment.separatorLayout.setVisibility(View.GONE);
			} else {
				fragment.separatorLayout.setVisibility(View.VISIBLE);
			}
			// A non-null note shows the remark block, even when the note is empty. URLs in it are
			// then turned into links.
			if (info.getNote() != null) {
				fragment.remarkLayout.setVisibility(View.VISIBLE);
				fragment.remarkView.setText(androidx.core.app.h.g(info.getNote()));
				fragment.remarkView.linkifyUrlSpans();
			} else {
				fragment.remarkLayout.setVisibility(View.GONE);
			}
			// Groups are listed before members, and the count shows their combined total.
			if (!KunaiCommonUtil.isCollectionEmpty(fragment.eventDetail.getMembers()) || !KunaiCommonUtil.isCollectionEmpty(fragment.eventDetail.getGroups())) {
				fragment.memberLayout.setVisibility(View.VISIBLE);
				fragment.memberListLayout.removeAllViews();
				List members = fragment.eventDetail.getMembers();
				List organizations = fragment.eventDetail.getGroups();
				ArrayList<EventsMemberBean> allMembers = new ArrayList<>();
				if (!KunaiCommonUtil.isCollectionEmpty(organizations)) {
					allMembers.addAll(organizations);
				}
				if (!KunaiCommonUtil.isCollectionEmpty(members)) {
					allMembers.addAll(members);
				}
				fragment.memberCountView.setText(String.valueOf(allMembers.size()));
				// only the first three entries are listed
				int count = 0;
				for (EventsMemberBean bean : allMembers) {
					// Only the first three entries get rows; with 5 entries the count reads 5 and
					// three rows appear.
					if (++count > 3) {
						break;
					}
					LinearLayout layout = (LinearLayout) LayoutInflater.from(fragment.getActivity())
							.inflate(R.layout.schedule_schedule_detail_item, null);
					TextView itemView = (TextView) layout.findViewById(R.id.schedule_detail_item);
					// Entries whose mobile value is "2" are shown with their name in square
					// brackets.
					if ("2".equals(bean.getMobile())) {
						itemView.setText(ApiParameterWriter.start("[").append(bean.getName()).append("]").toString());
					} else {
						itemView.setText(bean.getName());
					}
					fragment.memberListLayout.addView(layout);
				}
			} else {
				fragment.memberLayout.setVisibility(View.GONE);
			}
			// Facilities follow the same pattern: full count in the label, at most three rows.
			List facilities = fragment.eventDetail.getFacilities();
			if (!KunaiCommonUtil.isCollectionEmpty(facilities)) {
				fragment.facilityLayout.setVisibility(View.VISIBLE);
				fragment.facilityListLayout.removeAllViews();
				fragment.facilityCountView.setText(String.valueOf(facilities.size()));
				int count = 0;
				for (Object item : facilities) {
					EventsMemberBean bean = (EventsMemberBean) item;
					if (++count > 3) {
						break;
					}
					LinearLayout layout = (LinearLayout) LayoutInflater.from(fragment.getActivity())
							.inflate(R.layout.schedule_schedule_detail_item, null);
					((TextView) layout.findViewById(R.id.schedule_detail_item)).setText(bean.getName());
					fragment.facilityListLayout.addView(layout);
				}
			} else {
				fragment.facilityLayout.setVisibility(View.GONE);
			}
			// The using purpose is considered only for type "1" events.
			if ("1".equals(info.getEventType())) {
				// the using purpose is shown only when one of the facilities requires it
				boolean showPurpose = false;
				if (!KunaiCommonUtil.isCollectionEmpty(facilities) && fragment.getActivity() != null) {
					try {
						// A new repository is built here. A lookup error is printed and the
						// purpose then stays hidden.
						List purposeFacilityIds = new ScheduleRepository(fragment.getActivity()).getNotificationList();
						if (!KunaiCommonUtil.isCollectionEmpty(purposeFacilityIds)) {
							for (Object item : facilities) {
								// A facility matches when its department id appears in the
								// notification list.
								if (purposeFacilityIds.contains(((EventsMemberBean) item).getDepartment())) {
									showPurpose = true;
									break;
								}
							}
						}
					} catch (KunaiException e) {
						e.printStackTrace();
					}
				}
				if (showPurpose) {
					fragment.usingPurposeLayout.setVisibility(View.VISIBLE);
					fragment.usingPurposeView.setText(androidx.core.app.h.b((Object) info.getFacilityUsingPurpose()));
				} else {
					fragment.usingPurposeLayout.setVisibility(View.GONE);
				}
			} else {
				fragment.usingPurposeLayout.setVisibility(View.GONE);
			}
			List attachments = fragment.eventDetail.getExternalFiles();
			if (!KunaiCommonUtil.isCollectionEmpty(attachments)) {
				(fragment.attachmentWatcher = new AutoDownloader(attachments, com.cybozu.kunailite.app.AppType.Schedule)).queueAutoDownloads(fragment);
				fragment.attachmentLayout.setVisibility(View.VISIBLE);
				fragment.refreshAttachmentViews();
				fragment.attachmentIcon.setVisibility(View.VISIBLE);
			} else {
				fragment.attachmentLayout.setVisibility(View.GONE);
				fragment.attachmentIcon.setVisibility(View.GONE);
			}
			List follows = fragment.eventDetail.getFollows();
			if (!KunaiCommonUtil.isCollectionEmpty(follows)) {
				fragment.followLayout.setVisibility(View.VISIBLE);
				fragment.followListView.removeAllViews();
				fragment.followListView.setVisibility(View.VISIBLE);
				// A copy is trimmed, so the bean's own follow list keeps every entry.
				ArrayList shownFollows = new ArrayList(follows);
				int size = shownFollows.size();
				// keep only the first three follows
				if (size > 3) {
					// With 5 follows, size becomes 4, then indexes 4 and 3 are removed and the
					// loop stops at 2, leaving 3 entries.
					size--;
					for (; size > 2; size--) {
						shownFollows.remove(size);
					}
				}
				FollowAdapter adapter = new FollowAdapter(fragment.getActivity(), shownFollows);
				fragment.followListView.setAdapter(adapter);
				// The count shows the full number of follows, not the trimmed number.
				fragment.followCountView.setText(String.valueOf(follows.size()));
			} else {
				fragment.followLayout.setVisibility(View.GONE);
			}
			if (fragment.isStored) {
				ScheduleOwnerBean storedInfo = fragment.eventDetail.getOwner();
				if (storedInfo != null) {
					// For self events the star comes from the owner's favorite flag. For other
					// users' events the lookup below overwrites it.
					fragment.starred = storedInfo.isFavorite();
					// The star message keeps the item id as title, the module as body and the
					// title as url, the layout the favorite store reads.
					(fragment.message = new Message2()).setTitle(storedInfo.getId());
					fragment.message.setBody(AppType.SCHEDULE.getPrefix());
					fragment.message.setUrl(fragment.displayTitle);
					fragment.message.setTimestamp(System.currentTimeMillis());
					// Events of other users take their star state from `MessageRepository`, not
					// from the event info. A lookup error is logged and shown as not starred.
					if (!fragment.isSelfEvent) {
						String eventId = storedInfo.getId();
						MessageRepository favoriteDao = new MessageRepository(fragment.getActivity(),
								AppType.SCHEDULE.getPrefix());
						boolean favorite;
						try {
							favorite = favoriteDao.existsMessage(eventId);
						} catch (KunaiException e) {
							Logger.warning(e);
							favorite = false;
						}
						fragment.starred = favorite;
					}
				}
				fragment.toggleStar(false);
			}
		}
	}

	/**
	 * Cancels with interruption allowed and clears the field. It returns true whether or not a
	 * task was running.
	 */
	private boolean cancelLoadTask() {
		AsyncTask task = loadTask;
		if (task != null) {
			task.cancel(true);
			loadTask = null;
		}
		return true;
	}

	static void refreshSyncStatus(ScheduleDetailFragment fragment) {
		try {
			// The job repository groups queued ids for the schedule module into "idList" and
			// "errorIdList".
			HashMap map = new JobRepository(fragment.getActivity()).groupIdLists(AppType.SCHEDULE);
			boolean pending = fragment.isPendingSync = KunaiCommonUtil.containsInEither((List) map.get("idList"),
					(List) map.get("errorIdList"), fragment.eventMasterId);
			// The sync icon and the toolbar both follow the pending flag. The toolbar is rebuilt
			// and the menu refreshed so the item enable states change.
			fragment.syncIcon.setVisibility(pending ? View.VISIBLE : View.GONE);
			fragment.setItems(fragment.createToolbarItems());
			fragment.refreshMenu();
		} catch (KunaiException e) {
			// A repository error is shown as that exception's own dialog.
			e.buildDialog(fragment.getActivity()).show();
		}
	}

	/**
	 * Clears and rebuilds every attachment row. eventDetail must be set, and rows are added only
	 * while the fragment has an activity.
	 */
	final void refreshAttachmentViews() {
		attachmentListLayout.removeAllViews();
		List attachments = eventDetail.getExternalFiles();
		if (!KunaiCommonUtil.isCollectionEmpty(attachments) && getActivity() != null) {
			// One holder is reused for all rows: it binds each new view in turn before rendering
			// its attachment.
			AttachmentViewHolder holder = new AttachmentViewHolder();
			for (ExternalFileItem attachment : (List<ExternalFileItem>) attachments) {
				View view = getLayoutInflater().inflate(R.layout.common_detail_attach_file_item, attachmentListLayout, false);
				holder.bindViews(view);
				holder.setImageLoader(iconCache);
				holder.render(getActivity(), attachment);
				// Each row routes to onClick(View), which reads the attachment from the row's
				// tag_first tag.
				view.setOnClickListener(this);
				attachmentListLayout.addView(view);
			}
		}
	}

	static void joinOrLeave(ScheduleDetailFragment fragment) throws KunaiException {
		// Both branches apply the repeat option first, so the bean carries the link when the
		// repository call runs.
		if (fragment.isJoined) {
			fragment.applyRepeatOption();
			fragment.scheduleRepository.updateEvent(fragment.eventDetail);
		} else {
			fragment.applyRepeatOption();
			fragment.scheduleRepository.deleteEvent(fragment.eventDetail);
		}
	}

	static void deleteCurrentEvent(ScheduleDetailFragment fragment) throws KunaiException {
		fragment.scheduleRepository.insertEvent(fragment.eventDetail);
	}

	/**
	 * A restricted event shows error 00004. A repeat event opens the edit choice dialog, and any
	 * other event goes straight to the edit screen.
	 */
	static void onEditClicked(ScheduleDetailFragment fragment) {
		if (fragment.isEditRestricted) {
			fragment.showError("cbmb_schedule_00004");
		} else {
			fragment.isReuse = false;
			if (fragment.eventDetail.getOwner().getEventType().equals("2")) {
				// Editing a repeat event needs `h.a()` to hold or the device to be in the Tokyo
				// zone. Otherwise error 00003 is shown and no dialog opens.
				if (!androidx.core.app.h.a() && !KunaiCommonUtil.isTokyoTimeZone()) {
					fragment.showError("cbmb_schedule_00003");
				} else {
					fragment.repeatDialogType = 2;
					fragment.showRepeatChoiceDialog(0);
				}
			} else {
				fragment.startEdit();
			}
		}
	}

	/**
	 * Reuse skips the repeat dialog, so repeatType and repeatDate keep whatever an earlier
	 * applyRepeatOption set, or null if it never ran.
	 */
	static void onReuseClicked(ScheduleDetailFragment fragment) {
		if (fragment.isEditRestricted) {
			fragment.showError("cbmb_schedule_00004");
		} else {
			fragment.isReuse = true;
			if (fragment.eventDetail.getOwner().getEventType().equals("2")) {
				if (!androidx.core.app.h.a() && !KunaiCommonUtil.isTokyoTimeZone()) {
					fragment.showError("cbmb_schedule_00002");
				} else {
					fragment.startEdit();
				}
			} else {
				fragment.startEdit();
			}
		}
	}

	@Override
	public void onDestroyView() {
		cancelLoadTask();
		BitmapCache cache = iconCache;
		if (cache != null) {
			cache.clear();
		}
		AutoDownloader watcher = attachmentWatcher;
		if (watcher != null) {
			watcher.startCurrentDownload(this);
		}
		// Any running load is cancelled, the icon cache cleared and the current download cancelled
		// before the superclass call.
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// broadcastManager is set only when onResume took the load path. Otherwise there is
		// nothing to unregister.
		LocalBroadcastManager manager = broadcastManager;
		if (manager != null) {
			manager.unregisterReceiver(fileReceiver);
		}
		cancelLoadTask();
		// `reloadGuard` is created in `onResume`, so `onPause` assumes `onResume` has run first.
		reloadGuard.markPending();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The guard is kept across later resumes rather than rebuilt.
		if (reloadGuard == null) {
			reloadGuard = new DelayedCallback(this);
		}
		// A load and the receiver registration happen only when the fragment is visible and flush
		// returns false.
		if (!isHidden() && !reloadGuard.flush()) {
			cancelLoadTask();
			(loadTask = new ScheduleFollowTask(this, getActivity())).execute();
			// The receiver is registered on the same manager that onPause later unregisters it
			// from.
			broadcastManager = LocalBroadcastManager.getInstance(getActivity());
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cybozu.kunailite.KunaiAutoDeleteFileService.action.OnFileRemoved");
			filter.addAction("com.cybozu.kunailite.common.FileDownloadService.action.OnDownloadFinished");
			broadcastManager.registerReceiver(fileReceiver, filter);
		}
	}

	public void onAttachmentsChanged() {
		// Redraws happen only while `getActivity()` is non-null and `isAdded()` holds. The icon cache is cleared
		// first so icons are built again.
		if (getActivity() != null && isAdded()) {
			BitmapCache cache = iconCache;
			if (cache != null) {
				cache.clear();
			}
			refreshAttachmentViews();
		}
	}

	/**
	 * Restarts loading on demand. Any running task is cancelled first, so only the new one is
	 * kept.
	 */
	public void reload() {
		cancelLoadTask();
		(loadTask = new ScheduleFollowTask(this, getActivity())).execute();
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the clicked view's id. Each path records a usage entry before acting.
		if (view.getId() == R.id.sc_detail_follow_lay) {
			ScheduleDetailUsageLogger.getInstance().record("ScheduleDetailCommentCell", "", getActivity());
			// An empty Boolean array means openFollowFragment adds no toFollowEdit flag.
			openFollowFragment(eventDetail.getOwner().getId(), new Boolean[0]);
		} else if (view.getId() == R.id.sc_detail_member_lay) {
			ScheduleDetailUsageLogger.getInstance().record("ScheduleDetailDetailUsersCell", "", getActivity());
			List members = eventDetail.getMembers();
			List organizations = eventDetail.getGroups();
			ArrayList checkBoxes = new ArrayList();
			if (!KunaiCommonUtil.isCollectionEmpty(organizations)) {
				// Organizations are converted as type -1 and users as type 0, then listed together
				// with the member title.
				checkBoxes.addAll(toCheckBoxBeans(-1, organizations));
			}
			if (!KunaiCommonUtil.isCollectionEmpty(members)) {
				checkBoxes.addAll(toCheckBoxBeans(0, members));
			}
			showSelectedMembers(checkBoxes, true);
		} else if (view.getId() == R.id.sc_detail_facility_lay) {
			ScheduleDetailUsageLogger.getInstance().record("ScheduleDetailDetailFacilitiesCell", "", getActivity());
			showSelectedMembers(toCheckBoxBeans(1, eventDetail.getFacilities()), false);
		} else if (view.getId() == R.id.sc_detail_customer_info_zip_address
				|| view.getId() == R.id.customer_map) {
			// Map and phone only set the pending action and ask for confirmation.
			// onClick(DialogInterface, int) then opens the intent.
			dialogAction = EventAction.Map;
			showConfirmDialog(getString(R.string.sc_map_view));
		} else if (view.getId() == R.id.sc_detail_customer_info_phone
				|| view.getId() == R.id.customer_phone) {
			dialogAction = EventAction.Phone;
			showConfirmDialog(getString(R.string.sc_phone_call));
		} else if (view.getId() == R.id.sc_detail_favorite_lay) {
			KunaiOnlyAppUsageLogger.getInstance().record("KunaiOnlyAppFavorSchedule", "", getActivity());
			toggleStar(true);
		} else if (view.getId() == R.id.sc_detail_add_follow) {
			// Adding a follow is ignored while a sync is pending.
			if (!isPendingSync) {
				ScheduleDetailUsageLogger.getInstance().record("ScheduleDetailCommentIcon", "", getActivity());
				openFollowFragment(eventDetail.getOwner().getId(), new Boolean(true));
			}
		} else if (view.getId() == R.id.common_detail_attach) {
			KunaiOnlyAppUsageLogger.getInstance().record("KunaiOnlyAppDownloadNative", "", getActivity());
			ExternalFileItem attachment = (ExternalFileItem) view.getTag(R.id.tag_first);
			// Ordinal 0 marks the file as downloading and starts a download, ordinal 2 opens the
			// stored file, and any other ordinal does nothing.
			int ordinal = attachment.getSettings().ordinal();
			if (ordinal != 0) {
				if (ordinal == 2) {
					AppHandler storage = com.cybozu.kunailite.app.AppType.Schedule.getFactory().createHandler(getActivity());
					// The path joins the download path setting and the storage name, and the
					// handler's transform resolves it with the attachment's label and display
					// name.
					FileUtils.openFile(getActivity(),
							storage.transform(androidx.core.app.h.b("kunai_system_setting", "downloadPath", "kunai", getActivity())
							+ androidx.core.app.h.b((Object) storage.getName()), attachment.getLabel(), attachment.getDisplayName()));
				}
			} else {
				updateAttachmentState(attachment.getTypeName(), DownloadState.DOWNLOADING);
				DownloadManager.getInstance().download(getActivity(), com.cybozu.kunailite.app.AppType.Schedule, attachment);
			}
		}
	}

	/**
	 * Builds an exception that carries only the error code and shows it through the common helper.
	 */
	private void showError(String errorCode) {
		KunaiException exception = new KunaiException();
		exception.setCode(errorCode);
		KunaiCommonUtil.showKunaiException(getActivity(), exception, false);
	}

	public static ScheduleDetailFragment newInstance(Bundle bundle) {
		ScheduleDetailFragment fragment = new ScheduleDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Bundle.getLong returns 0 for a missing key, so absent start or end arguments become "0".
		// The boolean flags all default to true.
		Bundle arguments = getArguments();
		if (arguments != null) {
			eventMasterId = arguments.getString("eventMasterId");
			startTime = String.valueOf(arguments.getLong("startTime"));
			currentStartDay = arguments.getLong("curStartDay");
			endTime = String.valueOf(arguments.getLong("endTime"));
			isConfirmed = arguments.getBoolean("isConfirmed", true);
			isSelfEvent = arguments.getBoolean("isSelfEvent", true);
			showConflictEvents = arguments.getBoolean("showConflictEvents", true);
			isVersionEqual = arguments.getBoolean("isVersionEqual", true);
		}
		try {
			// A null target leaves the field null. A target of another type throws
			// ClassCastException, which is printed.
			resultCallback = (FollowResultCallback) getTargetFragment();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(bundle);
	}

	@Override
	public boolean run() {
		// Callback for the delayed reload: pops this fragment off the back stack and reports
		// success.
		getFragmentManager().popBackStack();
		return true;
	}

	static void changeAttachmentState(ScheduleDetailFragment fragment, String fileId, DownloadState state) {
		fragment.updateAttachmentState(fileId, state);
	}

	@Override
	public void populateItems(List items) {
		// The passed list is ignored, and the toolbar is rebuilt from the current flags.
		setItems(createToolbarItems());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.schedule_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		typeView = (TextView) view.findViewById(R.id.sc_detail_type);
		privacyIcon = (ImageView) view.findViewById(R.id.sc_detail_privacy);
		titleView = (TextView) view.findViewById(R.id.sc_detail_title);
		syncIcon = (ImageView) view.findViewById(R.id.sc_detail_header_sync);
		attachmentIcon = (ImageView) view.findViewById(R.id.sc_detail_have_file);
		startEndLabel = (TextView) view.findViewById(R.id.sc_detail_start_end);
		startDateTimeView = (TextView) view.findViewById(R.id.sc_detail_start_date_time);
		endDateTimeView = (TextView) view.findViewById(R.id.sc_detail_end_date_time);
		repeatConditionLayout = (LinearLayout) view.findViewById(R.id.sc_detail_repeat_condition_lay);
		repeatConditionView = (TextView) view.findViewById(R.id.sc_schedule_repeat_condition);
		repeatEndDateView = (TextView) view.findViewById(R.id.sc_schedule_repeat_end_Date);
		tempDatetimeLayout = (LinearLayout) view.findViewById(R.id.sc_detail_temp_datetime_lay);
		tempDatetimeListLayout = (LinearLayout) view.findViewById(R.id.sc_detail_temp_datetime_list_lay);
		eventConflictLayout = (LinearLayout) view.findViewById(R.id.sc_detail_event_conflict_lay);
		eventConflictListLayout = (LinearLayout) view.findViewById(R.id.sc_detail_event_conflict_list_lay);
		customerInfoLayout = (LinearLayout) view.findViewById(R.id.sc_detail_customer_info_lay);
		customerNameLayout = (LinearLayout) view.findViewById(R.id.sc_detail_customer_info_name);
		customerPhoneLayout = (RelativeLayout) view.findViewById(R.id.sc_detail_customer_info_phone);
		customerAddressLayout = (RelativeLayout) view.findViewById(R.id.sc_detail_customer_info_zip_address);
		customerNameView = (TextView) view.findViewById(R.id.customer_info_name);
		customerZipCodeView = (TextView) view.findViewById(R.id.customer_info_zipcode);
		customerAddressView = (TextView) view.findViewById(R.id.customer_info_address);
		customerPhoneView = (TextView) view.findViewById(R.id.customer_info_phone);
		mapButton = (ImageButton) view.findViewById(R.id.customer_map);
		phoneButton = (ImageButton) view.findViewById(R.id.customer_phone);
		separatorLayout = (LinearLayout) view.findViewById(R.id.sc_detail_sep);
		remarkLayout = (LinearLayout) view.findViewById(R.id.sc_detail_remark_lay);
		remarkView = (KunaiUrlTextView) view.findViewById(R.id.sc_detail_remark);
		memberLayout = (RelativeLayout) view.findViewById(R.id.sc_detail_member_lay);
		memberListLayout = (LinearLayout) view.findViewById(R.id.sc_detail_member_list_lay);
		memberCountView = (TextView) view.findViewById(R.id.sc_detail_member_num);
		facilityLayout = (RelativeLayout) view.findViewById(R.id.sc_detail_facility_lay);
		facilityListLayout = (LinearLayout) view.findViewById(R.id.sc_detail_facility_list_lay);
		facilityCountView = (TextView) view.findViewById(R.id.sc_detail_facility_num);
		usingPurposeLayout = (LinearLayout) view.findViewById(R.id.facility_using_purpose_lay);
		usingPurposeView = (TextView) view.findViewById(R.id.facility_using_purpose);
		attachmentListLayout = (LinearLayout) view.findViewById(R.id.sc_detail_attachs);
		attachmentLayout = (LinearLayout) view.findViewById(R.id.lay_sc_detail_attachs);
		followListView = (LinearLayoutForListView) view.findViewById(R.id.sc_detail_follow_list_lay);
		followLayout = (RelativeLayout) view.findViewById(R.id.sc_detail_follow_lay);
		followCountView = (TextView) view.findViewById(R.id.sc_detail_follow_num);
		starLayout = (RelativeLayout) view.findViewById(R.id.sc_detail_favorite_lay);
		starImage = (ImageView) view.findViewById(R.id.sc_mark_status);
		// Every clickable part of the layout routes to onClick(View), which tells them apart by
		// id.
		view.findViewById(R.id.sc_detail_add_follow).setOnClickListener(this);
		customerAddressLayout.setOnClickListener(this);
		customerPhoneLayout.setOnClickListener(this);
		facilityLayout.setOnClickListener(this);
		memberLayout.setOnClickListener(this);
		followLayout.setOnClickListener(this);
		starLayout.setOnClickListener(this);
		mapButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
	}

	static void onJoinLeaveClicked(ScheduleDetailFragment fragment, CharSequence label) {
		// Join and leave both use the Leave action, and only the message text differs by isJoined.
		fragment.dialogAction = EventAction.Leave;
		String leaveMessage = fragment.getString(R.string.sc_leave_dialog);
		fragment.showConfirmDialog(!fragment.isJoined ? fragment.getString(R.string.sc_join_dialog) : leaveMessage);
	}

	private void showConfirmDialog(String message) {
		KunaiCommonUtil.showYesNoDialog(getActivity(), message, this);
	}

	static void joinOrLeaveWithRepeatOption(ScheduleDetailFragment fragment) {
		fragment.applyRepeatOption();
		new ScheduleStatusTask(fragment, fragment.getActivity()).execute();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The negative button cancels the dialog. Only the positive button runs dialogAction.
		if (which != DialogInterface.BUTTON_NEGATIVE) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				int ordinal = dialogAction.ordinal();
				if (ordinal == EventAction.Leave.ordinal()) {
					// Repeat events first ask for the scope, and the status task then runs from
					// editWithRepeat-style helpers such as joinOrLeaveWithRepeatOption.
					if (eventDetail.getOwner().getEventType().equals("2")) {
						repeatDialogType = 1;
						showRepeatChoiceDialog(1);
					} else {
						new ScheduleStatusTask(this, getActivity()).execute();
					}
				} else if (ordinal == EventAction.Delete.ordinal()) {
					if (eventDetail.getOwner().getEventType().equals("2")) {
						// For a repeat event, delete asks for the scope first. Otherwise the
						// delete task runs right away.
						repeatDialogType = 0;
						showRepeatChoiceDialog(2);
					} else {
						new ScheduleDeleteTask(this, getActivity()).execute();
					}
				} else if (ordinal == EventAction.Map.ordinal()) {
					// The geo URI with 0,0 and a query lets a map app search for the customer
					// address.
					Uri uri = Uri.parse(ApiParameterWriter.start("geo:0,0?q=").append(eventDetail.getDetail().getPhysicalAddress()).toString());
					startActivity(new Intent("android.intent.action.VIEW", uri));
				} else if (ordinal == EventAction.Phone.ordinal()) {
					Uri uri = Uri.parse(ApiParameterWriter.start("tel:").append(eventDetail.getDetail().getCompanyTelephoneNumber()).toString());
					// ACTION_CALL dials the company number directly rather than opening the
					// dialer.
					startActivity(new Intent("android.intent.action.CALL", uri));
				}
			}
		} else {
			dialog.cancel();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// These defaults are set before the superclass call. isStored starts as true until
		// checkStored runs.
		displayTitle = "";
		isStored = true;
		scheduleRepository = new ScheduleRepository(getActivity());
		super.onActivityCreated(savedInstanceState);
	}

	private void openFollowFragment(String eventId, Boolean... toFollowEdit) {
		Bundle bundle = new Bundle();
		bundle.putString("eventMasterId", eventId);
		// Here the start goes in as a yyyy-MM-dd string in the owner's timezone, while the end
		// goes in as a long.
		bundle.putString("startTime", KunaiCommonUtil.formatMillisWithZone(eventDetail.getOwner().getTimezone(), selectedStartTime, "yyyy-MM-dd"));
		// endTime is "0" when no end was passed, so this parses to 0 in that case.
		bundle.putLong("endTime", Long.parseLong(endTime));
		bundle.putBoolean("isSelfEvent", isSelfEvent);
		if (!KunaiCommonUtil.isObjectArrayEmpty(toFollowEdit)) {
			bundle.putBoolean("toFollowEdit", true);
		}
		// For another user's event, the follows and members are handed over in the bundle.
		if (!isSelfEvent) {
			bundle.putParcelableArrayList("lstFollows", (ArrayList) eventDetail.getFollows());
			bundle.putParcelableArrayList("TRANS_KEY_MEMBER_LIST", (ArrayList) eventDetail.getMembers());
		}
		if (isVersionEqual) {
			bundle.putBoolean("isConfirmed", false);
		}
		bundle.putString("event_type", eventType);
		androidx.fragment.app.Fragment followFragment = ScheduleFollowFragment.newInstance(bundle);
		// Request code 2 lets onResult take the returned eventMasterId.
		followFragment.setTargetFragment(this, 2);
		androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.addToBackStack(null);
		// This fragment is hidden rather than replaced. Popping the back stack shows it again with
		// its state kept.
		transaction.hide(this);
		transaction.add(R.id.container, followFragment);
		transaction.commitAllowingStateLoss();
	}

	private void updateAttachmentState(String fileId, DownloadState state) {
		List attachments = eventDetail.getExternalFiles();
		if (!KunaiCommonUtil.isCollectionEmpty(attachments)) {
			for (ExternalFileItem attachment : (List<ExternalFileItem>) attachments) {
				// Attachments are matched by type name, and only the first match is updated.
				if (attachment.getTypeName().equals(fileId)) {
					attachment.setSettings(state);
					attachmentWatcher.onDownloadFinished(this, attachment);
					break;
				}
			}
			// The rows are redrawn whenever the list is non-empty, even if no attachment matched.
			refreshAttachmentViews();
		}
	}

	static void onDeleteClicked(ScheduleDetailFragment fragment, CharSequence label) {
		// Only sets the pending action and asks for confirmation. The delete itself runs from the
		// dialog's positive button.
		fragment.dialogAction = EventAction.Delete;
		fragment.showConfirmDialog(fragment.getString(R.string.sc_delte_dialog));
	}

	// type: -1 = organizations, 0 = users, 1 = facilities
	private ArrayList toCheckBoxBeans(int type, List members) {
		ArrayList checkBoxes = new ArrayList();
		if (!KunaiCommonUtil.isCollectionEmpty(members)) {
			HashSet checkedIds = null;
			// Organizations (type -1) get no checked state. For users and facilities, the ids to
			// look up are collected first.
			if (type != -1) {
				String[] ids = new String[members.size()];
				int index = 0;
				for (EventsMemberBean bean : (List<EventsMemberBean>) members) {
					// Users are looked up by member id and facilities by department id.
					ids[index] = type == 0 ? bean.getMemberId() : bean.getDepartment();
					index++;
				}
				if (type == 0) {
					checkedIds = androidx.core.app.h.a(getActivity(), ids);
				} else {
					// Facility ids are checked against the facilities table through a shared
					// database handle.
					ReferenceCountedDatabase handle = DatabaseManager.getInstance(getActivity(), AppType.SCHEDULE);
					try {
						checkedIds = androidx.core.app.h.a(handle.acquire(), "tab_cb_facility_facilities", ids);
					} catch (Exception e) {
						Logger.warning(e);
						checkedIds = new HashSet();
					} finally {
						// The database handle is released even when the lookup throws. In that case
						// no facility is checked.
						handle.release();
					}
				}
			}
			for (EventsMemberBean bean : (List<EventsMemberBean>) members) {
				// getMobile must hold an integer string. A non-numeric value throws
				// NumberFormatException.
				int memberType = Integer.parseInt(bean.getMobile());
				CheckBoxBean checkBox = new CheckBoxBean();
				// Type 3 entries are keyed by department and grouped as 4, while other types keep
				// their own number. For example, "3" gives group 4 and "1" gives group 1.
				checkBox.setKey(memberType == 3 ? bean.getDepartment() : bean.getMemberId());
				checkBox.setExtraA(bean.getAccount());
				checkBox.setValue(bean.getName());
				if (memberType == 3) {
					memberType++;
				}
				checkBox.setGroupId(memberType);
				if (type != -1) {
					checkBox.setChecked(checkedIds.contains(type == 0 ? bean.getMemberId() : bean.getDepartment()));
				}
				checkBoxes.add(checkBox);
			}
		}
		return checkBoxes;
	}

	/**
	 * Opens the member list screen titled for members or for facilities, with the prepared check
	 * boxes.
	 */
	private void showSelectedMembers(ArrayList checkBoxes, boolean isMemberList) {
		Intent intent = new Intent(getActivity(), SelectedMembersActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("TRANS_KEY_MEMBER_LIST_TITLE",
				isMemberList ? R.string.sc_members : R.string.sc_schedule_facility);
		bundle.putParcelableArrayList("TRANS_KEY_MEMBER_LIST", checkBoxes);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	static void openConflictEvent(ScheduleDetailFragment fragment, String eventId, long start, long end, boolean confirmed, long currentDay) {
		// The conflict opens as a new detail fragment. The start, end, confirmed flag and current
		// day come from that conflict row.
		Bundle bundle = new Bundle();
		bundle.putString("eventMasterId", eventId);
		bundle.putLong("startTime", start);
		bundle.putLong("endTime", end);
		bundle.putBoolean("isConfirmed", confirmed);
		bundle.putLong("curStartDay", currentDay);
		bundle.putBoolean("showConflictEvents", false);
		bundle.putBoolean("isSelfEvent", fragment.isSelfEvent);
		bundle.putString("title", fragment.getString(R.string.sc_schedule_detail));
		// For another user's event, the serialized bean stored under "events_bean" plus the
		// conflict's id is passed on when the arguments exist.
		if (!fragment.isSelfEvent && fragment.getArguments() != null) {
			bundle.putSerializable("events_beanScheduleTargetSearchListActivity",
					(ScheduleInfoBean) fragment.getArguments().getSerializable("events_bean" + eventId));
		}
		androidx.fragment.app.Fragment detailFragment = newInstance(bundle);
		// Request code 9 lets onResult drop the conflict from this fragment's list.
		detailFragment.setTargetFragment(fragment, 9);
		androidx.fragment.app.FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
		transaction.addToBackStack(null);
		transaction.hide(fragment);
		transaction.add(R.id.container, detailFragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of -1 is RESULT_OK, and request code 1 comes from startEdit, so a saved
		// edit closes this detail.
		if (resultCode == -1 && requestCode == 1) {
			getFragmentManager().popBackStack();
		}
	}

	private void removeConflictEvent(String eventId) {
		// Removal applies only to other users' events, and only when h.e is false for the id.
		if (!isSelfEvent && !androidx.core.app.h.e(eventId)) {
			ScheduleInfoBean detail = this.eventDetail;
			if (detail != null) {
				List conflicts = detail.getConflicts();
				if (!KunaiCommonUtil.isCollectionEmpty(conflicts)) {
					// Walking backward keeps indexes valid while removing. For example, ids A, B,
					// A with A removed: index 2 goes, index 1 stays, index 0 goes, leaving B.
					for (int index = conflicts.size() - 1; index >= 0; index--) {
						if (eventId.equals(((EventBean) conflicts.get(index)).getEventId())) {
							conflicts.remove(index);
						}
					}
					this.eventDetail.setConflicts(conflicts);
				}
			}
		}
	}

	private boolean isRestricted(ScheduleInfoBean detail) {
		ScheduleOwnerBean info = detail.getOwner();
		// An event without an owner is never restricted.
		if (info == null) {
			return false;
		}
		String privacyType = detail.getOwner().getPublicType();
		return "3".equals(privacyType) || "4".equals(privacyType) || "5".equals(privacyType);
	}

	@Override
	public void onResult(int requestCode, int resultCode, Bundle data) {
		if (resultCode == -1 && data != null) {
			// Request code 9 removes the conflict named by "idList". When the "searchId" argument
			// equals the current user id, the returned eventMasterId is removed as well.
			if (9 == requestCode) {
				removeConflictEvent(data.getString("idList"));
				if (getArguments() != null && ((String) SettingsCache.settings.get("userId"))
						.equals(getArguments().getString("searchId"))) {
					removeConflictEvent(data.getString("eventMasterId"));
				}
			} else if (2 == requestCode) {
				// Request code 2 comes from the follow fragment. Its returned id replaces the one
				// this fragment loads.
				eventMasterId = data.getString("eventMasterId");
			}
		}
	}
}
