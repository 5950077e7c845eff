/*
 * Clears a check box when a dialog's positive button is pressed; negative or neutral buttons leave
 * it unchanged.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;
import android.widget.CheckBox;

final class UncheckOnClickListener implements DialogInterface.OnClickListener {

    private CheckBox checkBox;

    UncheckOnClickListener(
            AddressSettingFragment fragment, CheckBox checkBox, CheckBoxPermissionCallback callback) {
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            checkBox.setChecked(false);
        }
    }
}
