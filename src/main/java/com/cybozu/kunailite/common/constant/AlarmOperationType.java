package com.cybozu.kunailite.common.constant;

/**
 * Why the sync timer service was started; its ordinal rides in the "syncAlarmOperationType"
 * extra.
 */
public enum AlarmOperationType {
    BOOT, MANUAL_SYNC
}
