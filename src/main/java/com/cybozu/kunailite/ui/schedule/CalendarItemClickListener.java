package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.AdapterView;

import com.cybozu.kunailite.prefs.ScheduleListUsageLogger;

import java.util.Calendar;

/**
 * Handles the header row. Position 0 jumps to today, and 1 and 2 step one month back or forward.
 */
class CalendarItemClickListener implements AdapterView.OnItemClickListener {

    final ScheduleCalendarFragment owner;

    CalendarItemClickListener(ScheduleCalendarFragment scheduleCalendarFragment) {
        owner = scheduleCalendarFragment;
    }

    /** The grid cell of the selected day's date in the month now set (its last day when shorter). */
    private static int sameDay(ScheduleCalendarFragment owner) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(owner.currentDate);
        int dayOfMonth = day.get(5);
        day.set(owner.year, owner.month, 1);
        return ScheduleCalendarFragment.firstDayOfWeekOffset(owner) + Math.min(dayOfMonth, day.getActualMaximum(5)) - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (position) {
            case 1:
                // メニュー表示時は操作無効
                if (!owner.areCellsClickable()) {
                    // When areCellsClickable returns false, the tap does nothing else.
                    break;
                }
                ScheduleListUsageLogger.getInstance().record("ScheduleListPreviousMonth", "", owner.getActivity());
                // 月の移動
                ScheduleCalendarFragment.moveToPreviousMonth(owner);
                // 同じ日を選択
                ScheduleCalendarFragment.buildCalendarUp(owner, sameDay(owner));

                break;

            case 0:
                // メニュー表示時は操作無効
                if (!owner.todayItem.isEnabled() || !owner.areCellsClickable()) {
                    break;
                }
                ScheduleListUsageLogger.getInstance().record("ScheduleListMonthToday", "", owner.getActivity());
                Calendar calendar = Calendar.getInstance();
                // Calendar field 1 is YEAR and 2 is MONTH, counted from 0. owner.month uses the
                // same scale because it is set from the same field.
                int year = calendar.get(1);
                int offset = calendar.get(2);
                SortDirection direction;
                // 年が大きい場合、もしくは年が同じで月が大きい場合
                if (year > owner.year || year == owner.year && offset > owner.month) {
                    direction = SortDirection.Down;
                } else {
                    direction = SortDirection.Up;
                }
                owner.year = calendar.get(1);
                owner.month = calendar.get(2);
                // 今日のセル位置 = 月初の曜日オフセット + 日 - 1
                Calendar today = Calendar.getInstance();
                int dayOfMonth = today.get(5);
                today.set(5, 1);
                // Field 5 is DAY_OF_MONTH and 7 is DAY_OF_WEEK, with Sunday as 1. For a month
                // starting on Wednesday (4), day 10 gives 3 + 9 = cell 12.
                ScheduleCalendarFragment.rebuildCalendar(owner, today.get(7) - 1 + dayOfMonth - 1, direction);

                break;

            case 2:
                // メニュー表示時は操作無効
                if (!owner.areCellsClickable()) {
                    break;
                }
                ScheduleListUsageLogger.getInstance().record("ScheduleListNextMonth", "", owner.getActivity());
                // 月の移動
                ScheduleCalendarFragment.moveToNextMonth(owner);
                // 選択した日を持続する
                ScheduleCalendarFragment.buildCalendarDown(owner, sameDay(owner));
                break;

            default:
                // 処理なし
                break;
        }
    }

}
