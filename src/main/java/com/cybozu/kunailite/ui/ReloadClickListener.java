/*
 * Reloads the activity's web view on tap and switches the activity to its stop button while the
 * page loads.
 */
package com.cybozu.kunailite.ui;

import android.view.View;

class ReloadClickListener implements android.view.View.OnClickListener {
   final MobileModeActivity activity;

   ReloadClickListener(MobileModeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      activity.webView.reload();
      activity.setStopButton();
   }
}
