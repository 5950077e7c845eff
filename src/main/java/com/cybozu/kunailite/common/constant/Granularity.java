/*
 * Two date units, DAY and MONTH.
 */
package com.cybozu.kunailite.common.constant;

public enum Granularity {
    DAY, MONTH;
}
