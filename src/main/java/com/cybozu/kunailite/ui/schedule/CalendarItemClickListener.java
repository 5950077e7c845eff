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
        int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
        day.set(owner.year, owner.month, 1);
        return ScheduleCalendarFragment.firstDayOfWeekOffset(owner) + Math.min(dayOfMonth, day.getActualMaximum(Calendar.DAY_OF_MONTH)) - 1;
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
                // MONTH is counted from 0. owner.month uses the same scale because it is set from
                // the same field.
                int year = calendar.get(Calendar.YEAR);
                int offset = calendar.get(Calendar.MONTH);
                SortDirection direction;
                // 年が大きい場合、もしくは年が同じで月が大きい場合
                if (year > owner.year || year == owner.year && offset > owner.month) {
                    direction = SortDirection.Down;
                } else {
                    direction = SortDirection.Up;
                }
                owner.year = calendar.get(Calendar.YEAR);
                owner.month = calendar.get(Calendar.MONTH);
                // 今日のセル位置 = 月初の曜日オフセット + 日 - 1
                Calendar today = Calendar.getInstance();
                int dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
                today.set(Calendar.DAY_OF_MONTH, 1);
                // DAY_OF_WEEK counts Sunday as 1. For a month starting on Wednesday (4), day 10
                // gives 3 + 9 = cell 12.
                ScheduleCalendarFragment.rebuildCalendar(owner, today.get(Calendar.DAY_OF_WEEK) - 1 + dayOfMonth - 1, direction);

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
