/*
 * Turns a list of EventBean items into calendar list rows for ScheduleCalendarFragment.
 * notifyDataSetChanged chooses the mode. An empty list gets one placeholder bean and switches to
 * blank mode; otherwise overlaps are marked and daily mode is on. In daily mode getView builds
 * each row through inflateEventLayout, which sets the background, row click, time and location.
 * Except for low-density landscape rows, createEventView then adds status icons on top. In blank
 * mode position 0 becomes a no-schedule row, and its click action depends on whether the owner's
 * current date has reached the sync end.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.ui.SelectorDrawableView;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.alarm.ScheduleHelper;
import com.cybozu.kunailite.schedule.bean.EventBean;

import java.util.List;

public class CalendarListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * The caller's list, held by reference. notifyDataSetChanged may append a placeholder to it,
	 * so the caller's list changes too.
	 */
	final private List events;
	Activity activity = null;
	/**
	 * False until notifyDataSetChanged finds events. getView uses it to choose between event rows
	 * and the blank row.
	 */
	private boolean dailyMode = false;
    /**
     * Supplies landscape2, density and currentDate, which choose layouts, drawables and the time
     * text.
     */
    final ScheduleCalendarFragment owner;

	private View createEventView(int layoutId, EventBean bean) {
		RelativeLayout view = inflateEventLayout(layoutId, bean);
		ImageView icon = (ImageView) view
				.findViewById(R.id.sc_calendar_list_item_hasfollow);
		ImageView iconAcross = (ImageView) view
				.findViewById(R.id.sc_calendar_list_item_across);
		ImageView iconConfilict = (ImageView) view
				.findViewById(R.id.sc_calendar_list_item_isconfilict);
		ImageView iconIsPrivate = (ImageView) view
				.findViewById(R.id.sc_calendar_list_item_isprivate);
		ImageView iconIsStar = (ImageView) view
				.findViewById(R.id.sc_calendar_list_item_isstar);
		icon.setImageResource(bean.getCommentIcon(2));
		if (bean.isImportant()) {
			iconConfilict.setImageResource(R.drawable.schedule_status_attention);
		}
		// getGroup() and getUrl() are compared with equals on the returned string, so both must be
		// non-null.
		if (bean.getGroup().equals("2") || bean.getGroup().equals("3")) {
			iconIsPrivate.setImageResource(R.drawable.schedule_status_lock);
		}
		// A url value of "4" gives the term icon, in its wide form in landscape. When the bean is
		// visible, alpha 190 of 255 makes the icon partly see-through.
		if (bean.getUrl().equals("4")) {
			if (owner.landscape2) {
				iconAcross
						.setImageResource(R.drawable.schedule_term);
			} else {
				iconAcross
						.setImageResource(R.drawable.schedule_term_month);
			}
			if (bean.isVisible()) {
				iconAcross.setAlpha(190);
			}
		}
		KunaiCommonUtil.setVisibilityInvisible(iconIsStar,
				bean.isVisible());
		// The star drawable goes onto the same menu TextView that inflateEventLayout filled with
		// the location label.
		ScheduleHelper.bindStarDrawable(owner.getActivity(), bean.isFavorite(),
				(TextView) (view.findViewById(R.id.sc_calendar_list_item_menu)));
		icon.setTag(bean);
		// The icon opens the detail by its own listener, while a click on the row itself goes to
		// the EventOpenClickListener set in inflateEventLayout.
		icon.setOnClickListener(new OpenDetailListener(this, bean));
		return view;
	}

	private RelativeLayout inflateEventLayout(int layoutId, EventBean bean) {
		RelativeLayout listItem = (RelativeLayout) inflater.inflate(layoutId,
				null);
		final boolean read = bean.isRead();
		int selectedId;
		int optionId;
		if (owner.landscape2) {
			selectedId = R.drawable.month_calendar_listcell_bk_select_wide;
			if (read) {
				optionId = R.drawable.month_calendar_listcell_bk_wide;
			} else {
				optionId = R.drawable.scheduler_month_listcell_bk_newly_wide;
			}
		} else {
			selectedId = R.drawable.month_calendar_listcell_bk_select;
			if (read) {
				optionId = R.drawable.month_calendar_listcell_bk;
			} else {
				optionId = R.drawable.scheduler_month_listcell_bk_newly;
			}
		}
		// Unread rows get the newly background and read rows the plain one. The same select
		// drawable is passed for both of the other selector states.
		listItem.setBackgroundDrawable(new SelectorDrawableView(activity)
				.createSelectorDrawable(optionId, selectedId, selectedId));
		listItem.setOnClickListener(new EventOpenClickListener(this, bean));
		TextView timeView = (TextView) listItem
				.findViewById(R.id.sc_calendar_list_item_time);
		TextView locationView = (TextView) listItem
				.findViewById(R.id.sc_calendar_list_item_menu);
		timeView.setText(ScheduleHelper.buildTimeText(bean, activity, owner.currentDate));
		// Term events, marked by url "4", draw their time in the banner text colour; all others
		// use the normal schedule colour.
		if (bean.getUrl().equals("4")) {
			timeView.setTextColor(activity.getResources().getColor(
					R.color.schedule_baner_text));
		} else {
			timeView.setTextColor(activity.getResources().getColor(
					R.color.schedule_text));
		}
		locationView.setText(bean.getLocationLabel());
		return listItem;
	}

	public CalendarListAdapter(ScheduleCalendarFragment owner, Activity activity, List items) {
	    this.owner = owner;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		events = items;
	}
	
	public int getCount() {
		return events.size();
	}

	public Object getItem(int position) {
		return events.get(position);
	}

	/**
	 * The id is only the position, so it does not stay with an event when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (dailyMode) {

			// High-density landscape and portrait rows get icons through createEventView.
			// Low-density landscape rows get only the base layout from inflateEventLayout.
			if (owner.landscape2) {
				if (owner.density > 1.0f) {
					return createEventView(R.layout.schedule_land_calendar_list_item_daily_high,
							(EventBean) events.get(position));
				}
				return inflateEventLayout(R.layout.schedule_land_calendar_list_item_daily,
						(EventBean) events.get(position));
			} else {
				return createEventView(R.layout.schedule_calendar_list_item_daily,
						(EventBean) events.get(position));
			}
		} else {
			// In blank mode the list holds only the placeholder, so position 0 is the only row
			// shown.
			if (position == 0) {
				LinearLayout layout = (LinearLayout) inflater.inflate(
						R.layout.schedule_schedule_list_item_daily_blank, null);
				TextView textView = (TextView) layout
						.findViewById(R.id.empty_text);
				String format = "yyyy/MM/dd(E)";
				
				// 日付部分--
				String date = KunaiCommonUtil.formatDateMillis(owner.currentDate, format);
				long syncEndDay = ScheduleHelper.getSyncEndMillis();
				// Dates on or after the sync end show the no-schedule text and start a sync on
				// click. Earlier dates show the out-of-sync text and pass the formatted date to
				// ClipboardClickListener.
				if (owner.currentDate >= syncEndDay) {
					textView.setText(activity
							.getString(R.string.sc_no_schedule));
					layout.setOnClickListener(new SyncClickListener(this));
				} else {
					textView.setText(activity
							.getString(R.string.sc_no_schedule_out_sync));
					layout.setOnClickListener(new ClipboardClickListener(this, date));
				}
				return layout;
			}
		}
		return view;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// An empty list gets one placeholder EventBean, so getCount returns 1 and the blank row
		// appears. For example, 0 events gives size 1 with dailyMode false.
		if (events.size() == 0) {
			events.add(new EventBean());
			dailyMode = false;
		} else {
			dailyMode = true;
			// Overlap marking runs on the whole event list before the views are refreshed.
			ScheduleHelper.markOverlapping(events);
		}
		// The super call comes after the mode switch, so getView already sees the new dailyMode
		// and list size.
		super.notifyDataSetChanged();
	}
}
