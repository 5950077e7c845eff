/*
 * Distinguishes two trigger types, MANUAL and AUTO, for how something starts.
 */
package com.cybozu.kunailite.message.type;

public enum TriggerType {
    MANUAL, AUTO;
}
