package com.cybozu.kunailite;

import android.view.View;

/**
 * A tap anywhere on the GPS row flips its check box.
 */
class ToggleClickListener implements View.OnClickListener {

    final KunaiLocationActivity activity;

    ToggleClickListener(KunaiLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.gpsCheckBox.toggle();
    }
}
