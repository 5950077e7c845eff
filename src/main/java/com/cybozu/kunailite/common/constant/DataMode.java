/*
 * Two data modes: CACHE for stored data, REALTIME for live data.
 */
package com.cybozu.kunailite.common.constant;

public enum DataMode {
    CACHE, REALTIME;
}
