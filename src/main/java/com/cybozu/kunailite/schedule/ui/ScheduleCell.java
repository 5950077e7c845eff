/*
 * A month-calendar tile showing one day's number, a banner bar for all-day or "4" events, and nine
 * hour bands that light up where timed events fall. The number's colour depends on the month, the
 * completed and hidden flags and the weekday. bindDay resets and fills the bands and records which
 * are busy in hasScheduleStates. setTileState later swaps the tile background and repaints the
 * bands from that record, so it reflects the day bound last.
 */
package com.cybozu.kunailite.schedule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.alarm.ScheduleUtil;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.schedule.bean.ScheduleBean;
import com.cybozu.kunailite.schedule.cell.DayCellState;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * カレンダーウィジットのカレンダータイル
 * Schedule Widget (Calendar) Tile
 * 
 */
public class ScheduleCell extends LinearLayout {
    private TextView date;
    private TextView holidayDate;
    private TextView banner;
    private TextView indicator0To8;
    private TextView indicator8To10;
    private TextView indicator10To12;
    private TextView indicator12To14;
    private TextView indicator14To16;
    private TextView indicator16To18;
    private TextView indicator18To20;
    private TextView indicator20To22;
    private TextView indicator22To24;
    /**
     * The nine bands in time order, 0–8 and then two-hour bands up to 24, indexed 0 to 8 by
     * bindDay.
     */
    private TextView[] scheduleStates;
    /**
     * A busy flag for each band, parallel to scheduleStates, kept so setTileState can repaint the
     * bands without the events.
     */
    private boolean[] hasScheduleStates;
    private final Context context;

    public ScheduleCell(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.schedule_calendar_item, null);
        date = (TextView) view.findViewById(R.id.schedule_calendar_item_date);
        holidayDate = (TextView) view.findViewById(R.id.schedule_calendar_item_date_50);
        banner = (TextView) view.findViewById(R.id.schedule_calendar_item_all_day_bar);
        indicator0To8 = (TextView) view.findViewById(R.id.schedule_calendar_item_0_8);
        indicator8To10 = (TextView) view.findViewById(R.id.schedule_calendar_item_8_10);
        indicator10To12 = (TextView) view.findViewById(R.id.schedule_calendar_item_10_12);
        indicator12To14 = (TextView) view.findViewById(R.id.schedule_calendar_item_12_14);
        indicator14To16 = (TextView) view.findViewById(R.id.schedule_calendar_item_14_16);
        indicator16To18 = (TextView) view.findViewById(R.id.schedule_calendar_item_16_18);
        indicator18To20 = (TextView) view.findViewById(R.id.schedule_calendar_item_18_20);
        indicator20To22 = (TextView) view.findViewById(R.id.schedule_calendar_item_20_22);
        indicator22To24 = (TextView) view.findViewById(R.id.schedule_calendar_item_22_24);
        scheduleStates = new TextView[] { indicator0To8, indicator8To10, indicator10To12, indicator12To14, indicator14To16, indicator16To18, indicator18To20, indicator20To22, indicator22To24, };
        hasScheduleStates = new boolean[] { false, false, false, false, false, false, false, false, false };
        // The inflated layout is added as the only child and fills the tile's width.
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bindDay(
            final int targetYear, final int targetMonth, final ScheduleBean scheduleBean) {
        List<EventBean> scheduleList = scheduleBean.getEvents();
        // Every bind starts from all-free bands, so a reused tile does not keep the previous day's
        // events.
        hasScheduleStates = new boolean[] { false, false, false, false, false, false, false, false, false };
        final int haveColor = getResources().getColor(R.color.schedule_no);
        for (int i = 0; i < scheduleStates.length; i++) {
            scheduleStates[i].setBackgroundColor(haveColor);
            scheduleStates[i].setVisibility(View.VISIBLE);
        }
        // The bean's title carries the day as epoch milliseconds; a non-numeric title throws
        // NumberFormatException.
        long time = Long.parseLong(scheduleBean.getTitle());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Days outside the target month (any nonzero offset) are grey, and completed in-month days
        // use the normal colour. Hidden days show holidayDate in the Sunday colour. All other days
        // are coloured by weekday: Calendar.SATURDAY (7) and Calendar.SUNDAY (1) get their own
        // colours.
        if (ScheduleUtil.getMonthOffset(targetYear, targetMonth, scheduleBean) != 0) {
            date.setVisibility(VISIBLE);
            holidayDate.setVisibility(GONE);
            date.setTextColor(getResources().getColor(R.color.month_calendar_not_current_month));
        } else {
            if (scheduleBean.isCompleted()) {
                date.setVisibility(VISIBLE);
                holidayDate.setVisibility(GONE);
                date.setTextColor(getResources().getColor(R.color.month_calendar_normal));
            } else {
                if (scheduleBean.isHidden()) {
                    date.setVisibility(GONE);
                    holidayDate.setVisibility(VISIBLE);
                    holidayDate.setTextColor(getResources().getColor(R.color.month_calendar_sun));
                } else {
                    int today = calendar.get(Calendar.DAY_OF_WEEK);
                    if (today == 7) {
                        date.setVisibility(VISIBLE);
                        holidayDate.setVisibility(GONE);
                        date.setTextColor(getResources().getColor(R.color.month_calendar_sat));
                    } else {
                        if (today == 1) {
                            date.setVisibility(GONE);
                            holidayDate.setVisibility(VISIBLE);
                            holidayDate.setTextColor(getResources().getColor(R.color.month_calendar_sun));
                        } else {
                            date.setVisibility(VISIBLE);
                            holidayDate.setVisibility(GONE);
                            date.setTextColor(getResources().getColor(R.color.month_calendar_normal));
                        }
                    }
                }
            }
        }
        // Both views get the day number, but only the one made visible above is shown.
        date.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        holidayDate.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        banner.setVisibility(INVISIBLE);
        if (!KunaiCommonUtil.isCollectionEmpty(scheduleList)) {
            for (EventBean scheduleInfo : scheduleList) {
                // Timed events other than "4" light bands; every all-day or "4" event shows the
                // banner bar instead.
                if (!scheduleInfo.isAllDay() && !"4".equals(scheduleInfo.getUrl())) {
                    Date today = calendar.getTime();
                    Date startDate = new Date(scheduleInfo.getStartTime());
                    long endTime = scheduleInfo.getEndTime();
                    // Zero-length events are stretched to one minute so they still land in a band.
                    if (scheduleInfo.getStartTime() == endTime) {
                        endTime += 60000;
                    }
                    Date endDate = new Date(endTime);
                    int startHour = startDate.getHours();
                    // An event that compareDates places before this day starts at band 0. One
                    // ending after it is treated as ending at 23:59, in band 8. Hours come from
                    // Date in the default time zone.
                    if (KunaiCommonUtil.compareDates(startDate, today) < 0) {
                        startHour = 0;
                    }
                    // The start band is the one holding the start hour: 9:xx gives 1 (8–10) and
                    // 22:xx gives 8.
                    int startPosition = (startHour >= 22) ? 8 : (startHour >= 20) ? 7 : (startHour >= 18) ? 6
                            : (startHour >= 16) ? 5 : (startHour >= 14) ? 4 : (startHour >= 12) ? 3
                            : (startHour >= 10) ? 2 : (startHour >= 8) ? 1 : 0;
                    int endHour = endDate.getHours();
                    int endMinute = endDate.getMinutes();
                    if (KunaiCommonUtil.compareDates(endDate, today) > 0) {
                        endHour = 23;
                        endMinute = 59;
                    }
                    // An end exactly on a band boundary stays in the band before it. A 9:00–12:00
                    // event ends in band 2 and covers bands 1 and 2, while 9:00–12:30 ends in band
                    // 3.
                    int endPosition = endHour > 22
                            || endHour == 22 && endMinute > 0 ? 8 : endHour > 20
                            || endHour == 20 && endMinute > 0 ? 7 : endHour > 18
                            || endHour == 18 && endMinute > 0 ? 6 : endHour > 16
                            || endHour == 16 && endMinute > 0 ? 5 : endHour > 14
                            || endHour == 14 && endMinute > 0 ? 4 : endHour > 12
                            || endHour == 12 && endMinute > 0 ? 3 : endHour > 10
                            || endHour == 10 && endMinute > 0 ? 2 : endHour > 8
                            || endHour == 8 && endMinute > 0 ? 1 : 0;
                    for (int i = startPosition; i <= endPosition; i++) {
                        scheduleStates[i].setBackgroundColor(getResources().getColor(R.color.schedule_have));
                        scheduleStates[i].setVisibility(View.VISIBLE);
                        hasScheduleStates[i] = true;
                    }
                } else {
                    banner.setVisibility(VISIBLE);
                }
            }
        } else {
            banner.setVisibility(INVISIBLE);
        }
    }

    public void setTileState(DayCellState state) {
        int color = getResources().getColor(R.color.schedule_have);
        int haveColor = getResources().getColor(R.color.schedule_no);
        // The cases go by ordinal, so they depend on the declaration order of DayCellState's
        // constants. Ordinals 0 to 3 select the date tile, selected tile, today tile and selected
        // today tile drawables; any other ordinal changes nothing.
        switch (state.ordinal()) {
        case 2: {
            setTileBackground(R.drawable.month_calendar_today_tile, color, haveColor);
            break;
        }
        case 1: {
            setTileBackground(R.drawable.month_calendar_date_tile_select, color, haveColor);
            break;
        }
        case 0: {
            setTileBackground(R.drawable.month_calendar_date_tile, color, haveColor);
            break;
        }
        case 3: {
            setTileBackground(R.drawable.month_calendar_today_tile_select, color, haveColor);
            break;
        }
        }
    }

    private void setTileBackground(final int background, final int color,
                                   final int haveColor) {
        setBackgroundResource(background);
        // After the background is swapped, busy bands take the first colour (schedule_have) and
        // free bands the second (schedule_no).
        for (int i = 0; i < hasScheduleStates.length; i++) {
            if (hasScheduleStates[i]) {
                scheduleStates[i].setBackgroundColor(color);
            } else {
                scheduleStates[i].setBackgroundColor(haveColor);
            }
        }
    }
}
