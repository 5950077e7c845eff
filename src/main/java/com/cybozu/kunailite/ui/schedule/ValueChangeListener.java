/*
 * Saves the picker's new value as the settings' end hour and shows the matching alarm label. When
 * the stored init flag read through h.a is above 2, it is rewritten through h.b: to 5 when the
 * value goes from zero to nonzero, to 4 when it goes from nonzero to zero.
 */
package com.cybozu.kunailite.ui.schedule;

import android.widget.NumberPicker;

class ValueChangeListener implements NumberPicker.OnValueChangeListener {
    final ScheduleSettingsFragment owner;

    ValueChangeListener(ScheduleSettingsFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // old is the stored alarm value, while newVal is the alarm picker value.
        int init = androidx.core.app.h.a("kunai_login_info", "init", 0, this.owner.getActivity());
        int old = this.owner.settings.getEndHour();
        if (init > 2) {
            if (old == 0 && newVal > 0) {
                androidx.core.app.h.b("kunai_login_info", "init", 5, this.owner.getActivity());
            } else if (old > 0 && newVal == 0) {
                androidx.core.app.h.b("kunai_login_info", "init", 4, this.owner.getActivity());
            }
        }
        this.owner.settings.setEndHour(newVal);
        ScheduleSettingsFragment.setAlarmPeriodText(this.owner, this.owner.alarmLabels[newVal]);
    }
}
