/*
 * Six status values, each tied to a resource key string that fromResourceKey maps back to the
 * value.
 */
package com.cybozu.kunailite.common.bean;

public enum SyncStatus {
    Waiting("SyncStatusWating"),
    Execute("SyncStatusExecute"),
    ConnectionFailed("SyncStatusConnectionFailed"),
    Error("SyncStatusError"),
    Postponed("SyncStatusPostponed"),
    Editing("SyncStatusEditing");

    private String resourceKey;

    private SyncStatus(String paramString) {
        this.resourceKey = paramString;
    }

    /**
     * Compares each key with case-sensitive equals in declaration order, so
     * fromResourceKey("SyncStatusError") returns Error and an unknown or null key returns null.
     */
    public static SyncStatus fromResourceKey(String paramString) {
        SyncStatus[] arrayOfSyncStatus = values();
        int i = arrayOfSyncStatus.length;
        for (int j = 0; j < i; j++) {
            SyncStatus localSyncStatus = arrayOfSyncStatus[j];
            if (localSyncStatus.resourceKey.equals(paramString)) {
                return localSyncStatus;
            }
        }
        return null;
    }

    public String getResourceKey() {
        return resourceKey;
    }

}
