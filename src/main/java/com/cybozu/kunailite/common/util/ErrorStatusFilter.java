/*
 * Tells whether a sync status counts as an error: only Error and ConnectionFailed do, and null or
 * any other status gives false.
 */
package com.cybozu.kunailite.common.util;

import com.cybozu.kunailite.common.bean.SyncStatus;

import java.util.Arrays;

public class ErrorStatusFilter {

    private static final SyncStatus[] ERROR_STATES = {SyncStatus.Error, SyncStatus.ConnectionFailed};

    public static boolean isErrorStatus(SyncStatus status) {
        return Arrays.asList(ERROR_STATES).contains(status);
    }
}
