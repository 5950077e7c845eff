/*
 * Handles the start message that AutoSyncService posts. It stores the job so the service's
 * onComplete can finish it, then runs a NotificationCounter sync with Feature.AUTO only when the
 * download queue has no tasks, logging any KunaiException as a warning.
 */
package com.cybozu.kunailite;

import android.app.job.JobParameters;
import android.os.Handler;
import android.os.Message;

import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.constant.Feature;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.notify.NotificationCounter;

class AutoSyncHandlerCallback implements Handler.Callback {

  final AutoSyncService service;
  JobParameters pendingJob;

  AutoSyncHandlerCallback(AutoSyncService service) {
    this.service = service;
  }

  @Override
  public boolean handleMessage(Message msg) {
    if (msg.what == 1000003) {
      pendingJob = (JobParameters) msg.obj;
      // With tasks already queued, no new sync starts here; the stored job is left for the
      // service's onComplete.
      if (DownloadQueue.getInstance().isTasksEmpty()) {
        try {
          new NotificationCounter(service).performSync(service, Feature.AUTO);
        } catch (KunaiException e) {
          Logger.warning(e);
        }
      }
    }
    // Returning true marks every message as handled, so the Handler's own handleMessage is not
    // called.
    return true;
  }
}
