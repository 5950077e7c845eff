/*
 * Stops the web view's current load on tap and switches the activity back to its reload button.
 */
package com.cybozu.kunailite.ui;

import android.view.View;

class StopLoadingClickListener implements View.OnClickListener {
   final MobileModeActivity activity;

   StopLoadingClickListener(MobileModeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      activity.webView.stopLoading();
      activity.setReloadButton();
   }
}
