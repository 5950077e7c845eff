package com.cybozu.kunailite;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK on the "unknown location" alert closes it and leaves the search screen open.
 */
class LocationAlertOkListener implements DialogInterface.OnClickListener {

    final Activity activity;

    LocationAlertOkListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
