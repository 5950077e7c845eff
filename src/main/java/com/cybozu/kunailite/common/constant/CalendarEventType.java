/*
 * Kinds of calendar entry: workdays, holidays, memorial days, and system or user memos.
 */
package com.cybozu.kunailite.common.constant;

public enum CalendarEventType {
    PUBLIC_WORKDAY, PUBLIC_HOLIDAY, MEMORIAL_DAY, SYSTEM_MEMO, USER_MEMO;
}
