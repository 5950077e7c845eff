/*
 * Date filters: all dates, today, yesterday, the current week or the previous week.
 */
package com.cybozu.kunailite.common.constant;

public enum DateRange {
    ALL, TODAY, YESTERDAY, CURWEEK, PREWEEK;
}
