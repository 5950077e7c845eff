/*
 * NotificationParser stores these ordinals, so CREATE is 0, UPDATE is 1 and DELETE is 2.
 */
package com.cybozu.kunailite.common.constant;

public enum ChangeOperation {
    CREATE,UPDATE,DELETE;
}
