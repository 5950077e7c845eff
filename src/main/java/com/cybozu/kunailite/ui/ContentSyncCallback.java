/*
 * Reacts to a reported error event: only when the event is null does it start a schedule refresh
 * task, whose result goes to SyncCallbackRefresh to update the notifications.
 */
package com.cybozu.kunailite.ui;

import com.cybozu.kunailite.common.event.ErrorEvent;
import com.cybozu.kunailite.common.event.ErrorListener;
import com.cybozu.kunailite.schedule.task.ScheduleRefreshTask;

class ContentSyncCallback implements ErrorListener {
   final MobileModeActivity activity;

   ContentSyncCallback(MobileModeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onError(ErrorEvent event) {
      if (event == null) {
         ScheduleRefreshTask refreshTask = new ScheduleRefreshTask(activity);
         refreshTask.setResultListener(new SyncCallbackRefresh(this));
         refreshTask.execute();
      }
   }
}
