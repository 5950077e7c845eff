/*
 * Runs when the schedule refresh started by ContentSyncCallback reports back, whatever the event.
 * It updates the status bar notification and the sync status through that callback's activity.
 */
package com.cybozu.kunailite.ui;

import com.cybozu.kunailite.common.event.ErrorEvent;
import com.cybozu.kunailite.common.event.ErrorListener;
import com.cybozu.kunailite.common.util.NotificationHelper;

class SyncCallbackRefresh implements ErrorListener {
   final ContentSyncCallback starter;

   SyncCallbackRefresh(ContentSyncCallback starter) {
      this.starter = starter;
   }

   @Override
   public void onError(ErrorEvent event) {
      NotificationHelper.updateStatusBarNotification(starter.activity);
      NotificationHelper.updateSyncStatus(starter.activity);
   }
}
