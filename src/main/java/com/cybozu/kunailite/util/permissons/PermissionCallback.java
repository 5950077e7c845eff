/*
 * Receives permission outcomes from the request activity; only onAllGranted must be implemented,
 * and the other three hooks do nothing unless overridden.
 */
package com.cybozu.kunailite.util.permissons;

import java.util.List;

public abstract class PermissionCallback {
    public abstract void onAllGranted();
    public void onRationaleNeeded(String permission) {}
    public void onPermissionDenied(String permission) {}
    public void onPermissionsDenied(List permissions) {}
}
