/*
 * Runs after the storage permission request from StoragePermissionClickListener2. Only when all
 * permissions are granted does it flip the owner's checkbox and store the new state as the logging
 * setting; a rationale request or a denial leaves both unchanged.
 */
package com.cybozu.kunailite.ui.schedule;

import com.cybozu.kunailite.common.log.LoggerConfig;
import com.cybozu.kunailite.util.permissons.PermissionCallback;

/**
 * Toggles the logging checkbox.
 */
class CheckTogglePermissionCallback extends PermissionCallback {

    final StoragePermissionClickListener2 owner;

    CheckTogglePermissionCallback(StoragePermissionClickListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void onAllGranted() {
        this.owner.checkBox.setChecked(!this.owner.checkBox.isChecked());
        // Reads isChecked after the flip, so the stored flag matches what the box now shows.
        LoggerConfig.setEnabled(this.owner.owner.getActivity(), this.owner.checkBox.isChecked());
    }

    @Override
    public void onRationaleNeeded(String permission) {
    }

    @Override
    public void onPermissionDenied(String permission) {
    }

}
