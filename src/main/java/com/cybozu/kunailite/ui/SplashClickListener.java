/*
 * Handles a tap on the splash screen. On a secure device it opens the main activity. Otherwise it
 * unlocks the application, broadcasts the lock-finish action through the activity's broadcast
 * manager and closes the splash activity.
 */
package com.cybozu.kunailite.ui;

import android.content.Intent;
import android.view.View;

import com.cybozu.kunailite.common.KunaiApplication;
import com.cybozu.kunailite.launcher.LaunchHelper;

class SplashClickListener implements View.OnClickListener {
   final SplashActivity activity;

   SplashClickListener(SplashActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      if (LaunchHelper.isDeviceSecure(activity)) {
         LaunchHelper.openMainActivity(activity);
      } else {
         KunaiApplication app = (KunaiApplication)activity.getApplicationContext();
         app.unlock();
         // Broadcast the unlock event.

         Intent i = new Intent("com.cybozu.kunailite.ui.SplashActivity.action.lock.finish");
         activity.broadcastManager.sendBroadcast(i);

         // finish this activity
         activity.finish();
      }
   }
}
