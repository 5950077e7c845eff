package com.cybozu.kunailite.schedule.ui;

/**
 * 時間範囲選択のコールバック
 * Callback for use with IntervalTimeDialog
 */
public interface TimeRangeListener {
}
