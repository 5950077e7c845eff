/*
 * Picks the next screen once the splash activity's precondition check passes, then finishes the
 * splash activity whether or not the check passed.
 */
package com.cybozu.kunailite.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cybozu.kunailite.R;

class DelayedStartRunnable implements Runnable {
   final SplashActivity activity;

   DelayedStartRunnable(SplashActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      // start the next activity only when the check passes
      if (activity.preconditionCheck(activity)) {
         Class<?> kunaiTarget;

         SharedPreferences pref = activity.getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE);
         // The stored init value picks the target: anything below 2, including a missing value
         // read as 0, opens MainActivity, and 2 or more opens MobileModeActivity.
         int aver = pref.getInt("init", 0);
         if (aver < 2) kunaiTarget = MainActivity.class;
         else kunaiTarget = MobileModeActivity.class;

         Intent intent = new Intent(activity, kunaiTarget);
         // Together these flags clear the existing task, so the new screen becomes the only one
         // and back does not return to the splash.
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
         activity.startActivity(intent);
         activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      }
      activity.finish();
   }
}
