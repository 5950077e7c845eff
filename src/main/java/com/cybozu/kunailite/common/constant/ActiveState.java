/*
 * Two-state flag saying whether something is active or deactivated.
 */
package com.cybozu.kunailite.common.constant;

public enum ActiveState {
    ACTIVE, DEACTIVE;
}
