/*
 * Feeds an expandable list with one group per ScheduleBean, titled with a date string, and one
 * child per event in that bean. The constructor loads calendar entries for the span between the
 * first and last titles. getGroupView uses those entries to colour each date, falling back to
 * weekday colours, and to list the entry names under it. Drawing a group view also expands that
 * group, so the days stay open.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.Bookmark;
import com.cybozu.kunailite.common.constant.CalendarEventType;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.schedule.bean.ScheduleBean;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;

import java.util.Calendar;
import java.util.List;

class ScheduleListAdapter extends BaseExpandableListAdapter {
	private List schedules;
	final SchedulePageFragment2 fragment;
	/**
	 * Bookmark entries whose url holds a date string and whose position holds a type from 0 to 4.
	 * The list stays null when there are no schedules or the query fails.
	 */
	private List holidays;

	public ScheduleListAdapter(SchedulePageFragment2 f, List schedules) {
		fragment = f;
		this.schedules = schedules;
		if (KunaiCommonUtil.isCollectionEmpty(schedules)) {
			return;
		}

		// The titles of the first and last beans are the range passed to queryByPair.
		String from = ((ScheduleBean) schedules.get(0)).getTitle();
		String to = ((ScheduleBean) schedules.get(schedules.size() - 1)).getTitle();
		List cnts = null;
		DbRepository cr = new ScheduleRepository(f.getActivity());
		try {
			cnts = cr.queryByPair(from, to);
		} catch (KunaiException e) {
			// A failed query is only logged, so the list then shows no holiday colours or entry
			// names.
			Logger.warning(e);
		}

		this.holidays = cnts;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		ScheduleListItemHolder holder;
		if (view == null) {
			view = fragment.getLayoutInflater().inflate(R.layout.schedule_schedule_list_item_daily_small_icon_page, parent, false);
			holder = new ScheduleListItemHolder(fragment);
			holder.findViews(view);
			view.setTag(holder);
		} else {
			holder = (ScheduleListItemHolder) view.getTag();
		}

		holder.bind(getGroup(groupPosition), getChild(groupPosition, childPosition));
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (!KunaiCommonUtil.isCollectionEmpty(((ScheduleBean) schedules.get(groupPosition)).getEvents())) {
			return ((ScheduleBean) schedules.get(groupPosition)).getEvents().size();
		}

		// A bean without events still gets one child, and getChild returns null for it, so
		// ScheduleListItemHolder.bind receives a null event.
		return 1;
	}

	@Override
	public int getGroupCount() {
		if (!KunaiCommonUtil.isCollectionEmpty(schedules)) {
			return schedules.size();
		}

		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		DateViewHolder holder;
		if (view == null) {
			view = fragment.getLayoutInflater().inflate(R.layout.schedule_schedule_list_item_date, parent, false);
			holder = new DateViewHolder(fragment);
			holder.dateText = (TextView) view.findViewById(R.id.sche_list_date);
			holder.calendarText = (TextView) view.findViewById(R.id.sche_list_calendar);
			view.setTag(holder);
		} else {
			holder = (DateViewHolder) view.getTag();
		}

		ScheduleBean bean = getGroup(groupPosition);
		String dateStr = bean.getTitle();

		TextView dateText = holder.dateText;
		// The long returned by h.a serves as epoch millis, both for formatting and for the weekday
		// check.
		long dateMill = androidx.core.app.h.a(dateStr);
		// The pattern adds the short weekday name in parentheses after the date.
		String formatDate = KunaiCommonUtil.formatDateMillis(dateMill, "yyyy/MM/dd(E)");
		dateText.setText(formatDate);
		int colorResourse = 0;
		// The first entry for this date with type 0 (workday) or type 1 (holiday) sets the colour.
		// Entries of other types do not stop the loop.
		if (!KunaiCommonUtil.isCollectionEmpty(holidays)) {
			for (Bookmark b : (List<Bookmark>) holidays) {
				if (dateStr.equals(b.getUrl())) {
					// type 0: public workday
					if (b.getPosition() == 0) {
						colorResourse = fragment.getResources().getColor(R.color.text_gray);
						break;
					}

					// type 1: public holiday
					if (b.getPosition() == 1) {
						colorResourse = fragment.getResources().getColor(R.color.schedule_list_sun);
						break;
					}
				}
			}
		}
		// Zero means no workday or holiday entry matched, so the weekday decides: Saturday and
		// Sunday get their own colours, and other days are gray. A Sunday with a workday entry
		// therefore shows gray.
		if (colorResourse == 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dateMill);
			int w = calendar.get(Calendar.DAY_OF_WEEK);
			if (w == Calendar.SATURDAY) {
				colorResourse = fragment.getResources().getColor(R.color.schedule_list_sat);
			} else if (w == Calendar.SUNDAY) {
				colorResourse = fragment.getResources().getColor(R.color.schedule_list_sun);
			} else {
				colorResourse = fragment.getResources().getColor(R.color.text_gray);
			}
		}
		dateText.setTextColor(colorResourse);

		TextView calendarText = holder.calendarText;
		calendarText.setTextColor(fragment.getResources().getColor(R.color.schedule_list_normal));
		StringBuffer sb = new StringBuffer();
		int[] colors = new int[5];
		colors[0] = 0;
		colors[1] = 1;
		colors[2] = 2;
		colors[3] = 3;
		colors[4] = 4;

		CalendarEventType workday = CalendarEventType.PUBLIC_WORKDAY;
		CalendarEventType holiday = CalendarEventType.PUBLIC_HOLIDAY;
		CalendarEventType memorial = CalendarEventType.MEMORIAL_DAY;
		CalendarEventType sysinner = CalendarEventType.SYSTEM_MEMO;
		CalendarEventType userinner = CalendarEventType.USER_MEMO;
		if (!KunaiCommonUtil.isCollectionEmpty(holidays)) {
			// Names are gathered by type, from 0 to 4, and each is followed by an ideographic
			// space. With A of type 0 and B of type 1, the text becomes A, space, B, space,
			// whatever the list order.
			for (int j = 0; j < colors.length; j++) {
				int position = colors[j];
				for (Bookmark b : (List<Bookmark>) holidays) {
					if (dateStr.equals(b.getUrl()) && position == b.getPosition()) {
						sb.append(b.getTitle()).append("\u3000");
					}
				}
			}
		}

		String desc = sb.toString();
		if (!androidx.core.app.h.e(desc)) {
			// When h.e returns false, the last character, which is the trailing ideographic space,
			// is removed.
			desc = desc.substring(0, desc.length() - 1);
		} else {
			desc = "";
		}

		calendarText.setText(desc);

		// The group is expanded again every time its header is drawn.
		fragment.listView.expandGroup(groupPosition);
		return view;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}


	@Override
	public EventBean getChild(int groupPosition, int childPosition) {
		// Returns null for a bean without events, which matches the single child counted for it
		// above.
		if (!KunaiCommonUtil.isCollectionEmpty(((ScheduleBean) schedules.get(groupPosition)).getEvents())) {
			return (EventBean) ((ScheduleBean) schedules.get(groupPosition)).getEvents().get(childPosition);
		}

		return null;
	}

	@Override
	public ScheduleBean getGroup(int groupPosition) {
		if (!KunaiCommonUtil.isCollectionEmpty(schedules)) {
			return (ScheduleBean) schedules.get(groupPosition);
		}

		return null;
	}

}
