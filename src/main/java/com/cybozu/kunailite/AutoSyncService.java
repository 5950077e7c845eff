/*
 * Runs auto-sync as a scheduled job. onStartJob posts the job parameters to a handler, whose
 * AutoSyncHandlerCallback starts a sync and remembers the job. Between onCreate and onDestroy the
 * service is registered as a waiting listener on DownloadQueue, and onComplete reports the
 * remembered job finished.
 */
package com.cybozu.kunailite;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;

import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.event.CompleteListener;

public class AutoSyncService extends JobService implements CompleteListener {

  private AutoSyncHandlerCallback handlerCallback = new AutoSyncHandlerCallback(this);

  private Handler handler = new Handler(handlerCallback);

  @Override
  public void onComplete() {
    if (handlerCallback == null) {
      return;
    }

    if(handlerCallback.pendingJob != null) {
      jobFinished(handlerCallback.pendingJob, false);
    }

  }

  @Override
  public void onCreate() {
    super.onCreate();
    DownloadQueue.getInstance().addWaiting(this);
  }

  @Override
  public void onDestroy() {
    DownloadQueue.getInstance().removeWaiting(this);
    super.onDestroy();
  }

  @Override
  public boolean onStartJob(final JobParameters params) {
    // handled by AutoSyncHandlerCallback
    handler.sendMessage(Message.obtain(handler, 1000003, params));
    // true keeps the job running until onComplete calls jobFinished.
    return true;
  }

  @Override
  public boolean onStopJob(final JobParameters params) {
    handler.removeMessages(1000003);
    // Drops a start message that has not been handled yet; false asks the scheduler not to
    // reschedule.
    return false;
  }
}
