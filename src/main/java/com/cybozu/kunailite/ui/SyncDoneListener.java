package com.cybozu.kunailite.ui;

import com.cybozu.kunailite.common.event.CompleteListener;

class SyncDoneListener implements CompleteListener {
   final NoTabBarActivity activity;

   SyncDoneListener(NoTabBarActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onComplete() {
      // After a sync completes the menu is rebuilt, on the screen's thread (the widget's sync
      // adds its task from a worker thread).
      activity.runOnUiThread(() -> activity.refreshMenu(false));
   }
}
