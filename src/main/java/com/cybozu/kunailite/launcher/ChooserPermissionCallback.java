/*
 * Finishes the file-chooser launch that FileChooser defers while storage permission is pending.
 * Once the requested permissions are granted, it starts the stored chooser intent from the host
 * fragment, but only if some activity resolves it. Denial and rationale events are ignored, so in
 * those cases the chooser never opens.
 */
package com.cybozu.kunailite.launcher;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.Fragment;

import com.cybozu.kunailite.util.permissons.PermissionCallback;

import java.util.List;

class ChooserPermissionCallback extends PermissionCallback {
    final Activity activity;
    final Intent intent;
    final Fragment host;

    ChooserPermissionCallback(FileChooser fileChooser, Activity activity, Intent intent, Fragment host) {
        this.activity = activity;
        this.intent = intent;
        this.host = host;
    }

    @Override
    public void onAllGranted() {
        List<ResolveInfo> queryIntentActivities = this.activity.getPackageManager().queryIntentActivities(this.intent, 0);
        if (queryIntentActivities != null && !queryIntentActivities.isEmpty()) {
            // Uses the same request code as the direct launch in FileChooser, so the host handles
            // both results the same way.
            this.host.startActivityForResult(this.intent, 5);
        }
    }

    @Override
    public void onPermissionDenied(String permission) {
    }

    @Override
    public void onRationaleNeeded(String permission) {
    }
}
