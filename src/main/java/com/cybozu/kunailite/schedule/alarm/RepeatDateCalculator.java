/*
 * Moves a java.util.Calendar in place onto the dates of a repeating schedule. The repeat codes are
 * the ones ScheduleUtil.toRepeatPatternName names: 1 daily, 2 weekdays, 3 weekly, 4 to 7 the first
 * to fourth given weekday of a month, 8 the last such weekday, and 9 a fixed day of the month.
 * applyRepeatRule snaps a start date forward onto a matching date, and advanceRepeatRule steps
 * from one match to the next. For codes 1 to 3, advanceRepeatRule only adds days or a week without
 * re-aligning, so it stays on the pattern only from a date that already matches. Both methods
 * share alignWeekOfMonth for code 8.
 */
package com.cybozu.kunailite.schedule.alarm;

import java.util.Calendar;

public class RepeatDateCalculator {
    public RepeatDateCalculator() {
    }

    /**
     * Steps from one occurrence to the next. weekDay is used only by code 9, as the day of the
     * month, with 0 meaning the month's last day; unknown codes leave the date unchanged.
     */
    public void advanceRepeatRule(java.util.Calendar date, int repeatType, int week, int weekDay) {
        // week is a zero-based weekday with 0 for Sunday, so week + 1 matches
        // Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday.
        int calendarDay = week + 1;
        switch (repeatType) {
            case 1:
                date.add(Calendar.DATE, 1);
                return;
            case 2:
                // Adds at least one day and keeps going while on Sunday (1) or Saturday (7); a
                // Friday passes Saturday and Sunday and stops on Monday.
                do {
                    date.add(Calendar.DATE, 1);
                } while (date.get(Calendar.DAY_OF_WEEK) == 1 || date.get(Calendar.DAY_OF_WEEK) == 7);
                return;
            case 3:
                // One WEEK_OF_MONTH added is seven days, crossing month and year ends as needed.
                date.add(Calendar.WEEK_OF_MONTH, 1);
                return;
            case 4:
                date.add(Calendar.MONTH, 1);
                date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
                date.set(Calendar.WEEK_OF_MONTH, 1);
                // The fields set last pick the given weekday inside the month's first week. If
                // that week starts before the 1st, the weekday can fall in the previous month, so
                // DAY_OF_WEEK_IN_MONTH is not 1 and a week is added. Example: in a month starting
                // on a Wednesday with Monday wanted, week 1's Monday is two days before the 1st,
                // so the result becomes Monday the 6th.
                date.set(Calendar.DAY_OF_WEEK, calendarDay);
                if (date.get(Calendar.DAY_OF_WEEK_IN_MONTH) != 1) {
                    date.add(Calendar.WEEK_OF_MONTH, 1);
                }
                return;
            case 5:
                date.add(Calendar.MONTH, 1);
                // Cases 5 to 7 repeat this for weeks 2, 3 and 4. When week n's weekday is only the
                // month's (n-1)th such weekday, one week is added to reach the nth.
                date.set(Calendar.WEEK_OF_MONTH, 2);
                date.set(Calendar.DAY_OF_WEEK, calendarDay);
                if (date.get(Calendar.DAY_OF_WEEK_IN_MONTH) != 2) {
                    date.add(Calendar.WEEK_OF_MONTH, 1);
                }
                return;
            case 6:
                date.add(Calendar.MONTH, 1);
                date.set(Calendar.WEEK_OF_MONTH, 3);
                date.set(Calendar.DAY_OF_WEEK, calendarDay);
                if (date.get(Calendar.DAY_OF_WEEK_IN_MONTH) != 3) {
                    date.add(Calendar.WEEK_OF_MONTH, 1);
                }
                return;
            case 7:
                date.add(Calendar.MONTH, 1);
                date.set(Calendar.WEEK_OF_MONTH, 4);
                date.set(Calendar.DAY_OF_WEEK, calendarDay);
                if (date.get(Calendar.DAY_OF_WEEK_IN_MONTH) != 4) {
                    date.add(Calendar.WEEK_OF_MONTH, 1);
                }
                return;
            case 8:
                date.add(Calendar.MONTH, 1);
                // Passes the month read after the add, so the last-week search stays inside that
                // new month.
                alignWeekOfMonth(date, calendarDay, date.get(Calendar.MONTH));
                return;
            case 9:
                // add clamps the day to the shorter month; for example, January 31 becomes
                // February 28 in a common year.
                date.add(Calendar.MONTH, 1);
                if (weekDay == 0) {
                    // 0 selects the new month's last day, for example 30 in April.
                    date.set(Calendar.DAY_OF_MONTH, date.getActualMaximum(Calendar.DAY_OF_MONTH));
                    return;
                }
                // On a lenient Calendar, a day past the month end rolls into the next month, so
                // the loop settles on the next month that has that day. From February 28 with
                // weekDay 31, setting 31 gives March 3, and setting 31 again gives March 31.
                while (date.get(Calendar.DAY_OF_MONTH) != weekDay) {
                    date.set(Calendar.DAY_OF_MONTH, weekDay);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Snaps the date forward onto a matching date and keeps it when it already matches; code 1 and
     * unknown codes leave it unchanged. The original month and day are read first because the sets
     * below overwrite them. The day is then compared with this month's computed occurrence to
     * decide whether the next month is needed.
     */
    public void applyRepeatRule(java.util.Calendar date, int repeatType, int week, int weekDay) {
        int calendarDay = week + 1;
        int month = date.get(Calendar.MONTH);
        int dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
        switch (repeatType) {
            case 2:
                // Only a Saturday or Sunday moves, and both land on the following Monday.
                while (date.get(Calendar.DAY_OF_WEEK) == 7 || date.get(Calendar.DAY_OF_WEEK) == 1) {
                    date.add(Calendar.DATE, 1);
                }
                return;
            case 3:
                // Example: a Thursday (5) with Tuesday (3) wanted is already past it, so a week is
                // added before setting Tuesday, which gives the next Tuesday; a Monday just moves
                // to the Tuesday of its own week.
                if (date.get(Calendar.DAY_OF_WEEK) > calendarDay) {
                    date.add(Calendar.WEEK_OF_MONTH, 1);
                }
                date.set(Calendar.DAY_OF_WEEK, calendarDay);
                return;
            case 4:
                date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
                date.set(Calendar.WEEK_OF_MONTH, 1);
                date.set(Calendar.DAY_OF_WEEK, calendarDay);
                if (date.get(Calendar.DAY_OF_WEEK_IN_MONTH) != 1) {
                    date.add(Calendar.WEEK_OF_MONTH, 1);
                }
                // If the start day is already past this month's occurrence, the same computation
                // runs for the next month. For example, a start on the 20th against a first Monday
                // on the 6th moves to the next month's first Monday.
                if (dayOfMonth > date.get(Calendar.DAY_OF_MONTH)) {
                    date.add(Calendar.MONTH, 1);
                    date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 1);
                    date.set(Calendar.WEEK_OF_MONTH, 1);
                    date.set(Calendar.DAY_OF_WEEK, calendarDay);
                    if (date.get(Calendar.DAY_OF_WEEK_IN_MONTH) != 1) {
                        date.add(Calendar.WEEK_OF_MONTH, 1);
                    }
                }
                return;
            case 5:
                date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 2);
                date.set(Calendar.WEEK_OF_MONTH, 2);
                date.set(Calendar.DAY_OF_WEEK, calendarDay);
                if (date.get(Calendar.DAY_OF_WEEK_IN_MONTH) != 2) {
                    date.add(Calendar.WEEK_OF_MONTH, 1);
                }
                if (dayOfMonth > date.get(Calendar.DAY_OF_MONTH)) {
                    date.add(Calendar.MONTH, 1);
                    date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 2);
                    date.set(Calendar.WEEK_OF_MONTH, 2);
                    date.set(Calendar.DAY_OF_WEEK, calendarDay);
                    if (date.get(Calendar.DAY_OF_WEEK_IN_MONTH) != 2) {
                        date.add(Calendar.WEEK_OF_MONTH, 1);
                    }
                }
                return;
            case 6:
                date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);
                date.set(Calendar.WEEK_OF_MONTH, 3);
                date.set(Calendar.DAY_OF_WEEK, calendarDay);
                if (date.get(Calendar.DAY_OF_WEEK_IN_MONTH) != 3) {
                    date.add(Calendar.WEEK_OF_MONTH, 1);
                }
                if (dayOfMonth > date.get(Calendar.DAY_OF_MONTH)) {
                    date.add(Calendar.MONTH, 1);
                    date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 3);
                    date.set(Calendar.WEEK_OF_MONTH, 3);
                    date.set(Calendar.DAY_OF_WEEK, calendarDay);
                    if (date.get(Calendar.DAY_OF_WEEK_IN_MONTH) != 3) {
                        date.add(Calendar.WEEK_OF_MONTH, 1);
                    }
                }
                return;
            case 7:
                date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 4);
                date.set(Calendar.WEEK_OF_MONTH, 4);
                date.set(Calendar.DAY_OF_WEEK, calendarDay);
                if (date.get(Calendar.DAY_OF_WEEK_IN_MONTH) != 4) {
                    date.add(Calendar.WEEK_OF_MONTH, 1);
                }
                if (dayOfMonth > date.get(Calendar.DAY_OF_MONTH)) {
                    date.add(Calendar.MONTH, 1);
                    date.set(Calendar.DAY_OF_WEEK_IN_MONTH, 4);
                    date.set(Calendar.WEEK_OF_MONTH, 4);
                    date.set(Calendar.DAY_OF_WEEK, calendarDay);
                    if (date.get(Calendar.DAY_OF_WEEK_IN_MONTH) != 4) {
                        date.add(Calendar.WEEK_OF_MONTH, 1);
                    }
                }
                return;
            case 8:
                // month was read before any field changed, so the last-week search is pinned to
                // the start's own month.
                alignWeekOfMonth(date, calendarDay, month);
                // Past that month's last occurrence, the next month's is used, with its month read
                // after the add.
                if (dayOfMonth > date.get(Calendar.DAY_OF_MONTH)) {
                    date.add(Calendar.MONTH, 1);
                    alignWeekOfMonth(date, calendarDay, date.get(Calendar.MONTH));
                }
                return;
            case 9:
                if (weekDay == 0) {
                    // On a lenient Calendar, day 0 resolves to the previous month's last day, so
                    // adding a month first yields the last day of the start's own month; for
                    // example, April 10 goes to April 30.
                    date.add(Calendar.MONTH, 1);
                    date.set(Calendar.DAY_OF_MONTH, weekDay);
                    return;
                } else if (date.get(Calendar.DAY_OF_MONTH) > weekDay) {
                    date.add(Calendar.MONTH, 1);
                    date.set(Calendar.DAY_OF_MONTH, weekDay);
                    while (date.get(Calendar.DAY_OF_MONTH) != weekDay) {
                        date.set(Calendar.DAY_OF_MONTH, weekDay);
                    }
                    return;
                } else {
                    // Otherwise the day is set within this month; a day past the month end rolls
                    // into the next month and is set again until it matches.
                    date.set(Calendar.DAY_OF_MONTH, weekDay);
                    while (date.get(Calendar.DAY_OF_MONTH) != weekDay) {
                        date.set(Calendar.DAY_OF_MONTH, weekDay);
                    }
                    return;
                }
            default:
                return;
        }
    }

    // Moves to the given weekday in the last week that still lies in the given month.
    private void alignWeekOfMonth(java.util.Calendar date, int dayOfWeek, int month) {
        int year = date.get(Calendar.YEAR);
        date.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        // Tries weeks 6, then 5, then 4, and keeps the first whose weekday still lies in month. If
        // MONTH changes, the weekday fell past the month end, so the month is put back and an
        // earlier week is tried; week 4 is taken without a check.
        date.set(Calendar.WEEK_OF_MONTH, 6);
        if (month != date.get(Calendar.MONTH)) {
            // a December date may have rolled into the next year
            if (month == 11) {
                date.set(Calendar.YEAR, year);
            }
            date.set(Calendar.MONTH, month);
            date.set(Calendar.WEEK_OF_MONTH, 5);
            if (month != date.get(Calendar.MONTH)) {
                if (month == 11) {
                    date.set(Calendar.YEAR, year);
                }
                date.set(Calendar.MONTH, month);
                date.set(Calendar.WEEK_OF_MONTH, 4);
            }
        }
    }
}
