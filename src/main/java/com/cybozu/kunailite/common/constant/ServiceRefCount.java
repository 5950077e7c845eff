package com.cybozu.kunailite.common.constant;

/**
 * Starts not yet handled by the old status-bar notification services; each service stops itself
 * when its count drops to zero.
 */
public class ServiceRefCount {

    public static int notificationCount;

    public static int pendingCount;

}
