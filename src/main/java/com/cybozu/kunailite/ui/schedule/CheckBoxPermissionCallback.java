/*
 * Clears both the facility and user checkboxes on the address settings page when a permission is
 * denied; granting all permissions changes nothing.
 */
package com.cybozu.kunailite.ui.schedule;

import com.cybozu.kunailite.util.permissons.PermissionCallback;

/**
 * Uncheck checkboxes.
 */
class CheckBoxPermissionCallback extends PermissionCallback {

    final AddressSettingFragment page;

    CheckBoxPermissionCallback(AddressSettingFragment page) {
        this.page = page;
    }

    @Override
    public void onAllGranted() {
    }

    @Override
    public void onPermissionDenied(String permission) {
        page.facilityCheckBox.setChecked(false);
        page.userCheckBox.setChecked(false);
    }

}
