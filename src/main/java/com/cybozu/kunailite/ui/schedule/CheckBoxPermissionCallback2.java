/*
 * Handles the result of a permission request made from the logger settings screen. When a
 * rationale is needed, it turns logging off and sets the checkbox from the flag it reads back. A
 * full grant changes nothing here.
 */
package com.cybozu.kunailite.ui.schedule;

import android.widget.CheckBox;

import com.cybozu.kunailite.common.log.LoggerConfig;
import com.cybozu.kunailite.util.permissons.PermissionCallback;

class CheckBoxPermissionCallback2 extends PermissionCallback {
    final LoggerSettingFragment owner;
    final CheckBox checkBox;

    CheckBoxPermissionCallback2(LoggerSettingFragment owner, CheckBox checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void onRationaleNeeded(String permission) {
        LoggerConfig.setEnabled(this.owner.getActivity(), false);
        // The checkbox takes the value read back from LoggerConfig after the write, not a
        // constant.
        boolean enabled = LoggerConfig.isEnabled(this.owner.getContext());
        this.checkBox.setChecked(enabled);
    }

    @Override
    public void onAllGranted() {
    }
}
