package com.cybozu.kunailite;

import android.view.View;

/**
 * The location row opens the search screen, unless GPS gives the location.
 */
class LocationListClickListener implements View.OnClickListener {

    final KunaiLocationActivity activity;

    LocationListClickListener(KunaiLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.gpsEnabled) {
            activity.startSearchActivity();
        }
    }
}
