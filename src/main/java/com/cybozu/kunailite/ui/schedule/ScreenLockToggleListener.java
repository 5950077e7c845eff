/*
 * Click listener for the screen lock setting row. Each click flips the checkbox and passes the new
 * state, with the "kunai_system_setting" and "k_screen_lock_status" keys and the activity, to a
 * helper call.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

class ScreenLockToggleListener implements View.OnClickListener {

    final ScreenLockSettingFragment page;

    final CheckBox checkBox;

    ScreenLockToggleListener(ScreenLockSettingFragment page, CheckBox box) {
        this.page = page;
        this.checkBox = box;
    }

    @Override
    public void onClick(View v) {

        this.checkBox.setChecked(!this.checkBox.isChecked());

        FragmentActivity context = this.page.getActivity();
        // The state is read after the flip, so the value passed on matches the box.
        androidx.core.app.h.b("kunai_system_setting", "k_screen_lock_status", this.checkBox.isChecked(), context);
    }

}
