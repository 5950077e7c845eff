package com.cybozu.kunailite.common.util;

import java.util.TimeZone;

/**
 * Offset of the default time zone beyond its raw offset.
 */
public class DateFormatter {

    /**
     * The daylight-saving shift in effect now, in milliseconds (0 outside summer time); callers
     * subtract the raw offset themselves.
     */
    public static long getOffset() {
        TimeZone zone = TimeZone.getDefault();
        return zone.getOffset(System.currentTimeMillis()) - zone.getRawOffset();
    }
}
