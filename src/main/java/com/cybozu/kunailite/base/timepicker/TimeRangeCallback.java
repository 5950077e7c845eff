package com.cybozu.kunailite.base.timepicker;

/**
 * 時間レンジコールバック
 */
public interface TimeRangeCallback {
}
