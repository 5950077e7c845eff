package com.cybozu.kunailite.ui;

import com.cybozu.kunailite.common.event.CompleteListener;

/**
 * Refreshes the tab bar's screen when a sync completes, on the screen's thread.
 */
class SyncStateListener implements CompleteListener {
   final TabBarActivity activity;

   SyncStateListener(TabBarActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onComplete() {
      activity.runOnUiThread(activity::refreshContent);
   }
}
