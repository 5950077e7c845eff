/*
 * Closes the splash activity whenever a broadcast it is registered for arrives, whatever the
 * intent holds.
 */
package com.cybozu.kunailite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver {
   final SplashActivity activity;

   FinishReceiver(SplashActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context ctx, Intent i) {
      activity.finish();
   }
}
