package com.cybozu.kunailite;

import android.widget.CompoundButton;

/**
 * The "use GPS" check box: remembers the choice and greys out the location list while GPS is used.
 */
class GpsCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final KunaiLocationActivity activity;

    GpsCheckedListener(KunaiLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.gpsEnabled = isChecked;
        activity.updateGpsState(isChecked);
    }
}
