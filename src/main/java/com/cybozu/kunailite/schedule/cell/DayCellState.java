/*
 * Lists the four states a calendar day cell can take: normal or today, each plain or selected.
 */
package com.cybozu.kunailite.schedule.cell;

/**
 * スケジュールカレンダーでの日付セルの状態定数を保持します。
 *
 */
public enum DayCellState {
	Normal, NormalSelected, Today, TodaySelected
}
