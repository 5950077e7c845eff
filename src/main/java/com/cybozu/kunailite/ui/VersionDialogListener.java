/*
 * Handles any button of a splash version dialog by storing version_to_3014 as false, so that flag
 * reads false from then on, and then finishes launch step 0.
 */
package com.cybozu.kunailite.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class VersionDialogListener implements DialogInterface.OnClickListener {
   final SplashActivity activity;
   final SharedPreferences preferences;

   VersionDialogListener(SplashActivity activity, SharedPreferences preferences) {
      this.activity = activity;
      this.preferences = preferences;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      preferences.edit().putBoolean("version_to_3014", false).commit();
      activity.finishStep(0);
   }
}
