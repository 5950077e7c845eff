/*
 * On click, sends logs through LoggerSettingFragment.sendLogs. On API 23 or later it first asks
 * for the external storage write permission if it is not held.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Build;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cybozu.kunailite.util.permissons.PermissionRequest;

class StoragePermissionClickListener implements View.OnClickListener {
    final LoggerSettingFragment owner;

    StoragePermissionClickListener(LoggerSettingFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View view) {
        // Below API 23 the check is skipped entirely and logs are sent at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && !PermissionRequest.hasPermission(
                owner.getActivity(),
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            FragmentActivity activity = owner.getActivity();
            PermissionRequest permissionRequest = new PermissionRequest(activity);
            // The callback gets this listener, so it can reach the owner once the user answers the
            // request.
            permissionRequest.setCallback(new PermissionGrantedCallback(this));
            permissionRequest.setPermissions(
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            // In this branch nothing is sent here, so whether logs go out depends on the callback.
            permissionRequest.request();
        }
        else {
            LoggerSettingFragment.sendLogs(owner);
        }
    }
}
