/*
 * Builder that collects a context, permission names and a callback, then hands them to the request
 * activity; hasPermission is a separate static check that needs no builder.
 */
package com.cybozu.kunailite.util.permissons;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.h;

public class PermissionRequest {
    private Context context;
    private String[] permissions;
    private PermissionCallback callback;

    public PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest setPermissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionRequest setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        // A null or empty array starts nothing, so the callback is never called for it.
        if (null != permissions && permissions.length > 0) {
            PermissionActivity.start(context, permissions, callback);
        }
    }


    public static boolean hasPermission(Context context, String permission) {
        // The result of h.b for this context and permission is compared with PERMISSION_GRANTED.
        return h.b(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
