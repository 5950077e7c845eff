/*
 * A permission callback that sends the logs through the LoggerSettingFragment held by the owning
 * listener, but only once every requested permission is granted.
 */
package com.cybozu.kunailite.ui.schedule;

import com.cybozu.kunailite.util.permissons.PermissionCallback;

class PermissionGrantedCallback extends PermissionCallback {
    final StoragePermissionClickListener owner;

    PermissionGrantedCallback(StoragePermissionClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAllGranted() {
        LoggerSettingFragment.sendLogs(this.owner.owner);
    }
}
