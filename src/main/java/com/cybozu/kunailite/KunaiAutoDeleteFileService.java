/*
 * Job service for auto-deleting files. Its package-private fields are shared with
 * AutoDeleteThread, which fills removedFiles and pendingJob, and with AutoDeleteHandler, which
 * broadcasts through broadcastManager and finishes the job.
 */
package com.cybozu.kunailite;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;

import java.util.HashMap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class KunaiAutoDeleteFileService extends JobService {

  Handler handler = new AutoDeleteHandler(this);
  HashMap removedFiles;
  LocalBroadcastManager broadcastManager;
  JobParameters pendingJob;

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public boolean onStartJob(JobParameters jobParameters) {
    new AutoDeleteThread(this, jobParameters).start();
    // true keeps the job running until the handler calls jobFinished; onStopJob returns false, so
    // a stopped job is not rescheduled.
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters jobParameters) {
    return false;
  }
}
