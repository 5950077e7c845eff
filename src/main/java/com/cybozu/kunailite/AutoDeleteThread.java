/*
 * Background work for KunaiAutoDeleteFileService: it takes files from AutoDeleteScheduler for a
 * time window and stores them and the job on the service, then posts message 1 so
 * AutoDeleteHandler can report the result.
 */
package com.cybozu.kunailite;

import android.app.job.JobParameters;

import com.cybozu.kunailite.common.task.AutoDeleteScheduler;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

class AutoDeleteThread extends Thread {

  final KunaiAutoDeleteFileService service;
  final JobParameters parameters;

  AutoDeleteThread(KunaiAutoDeleteFileService service, JobParameters parameters) {
    this.service = service;
    this.parameters = parameters;
  }

  @Override
  public void run() {
    long utcNowMillis = KunaiCommonUtil.getUtcNowMillis();
    // Ten minutes before now; e.g. now = 1,000,000 ms gives 400,000 ms. The pair is passed as
    // (now, earlier).
    long twoAgoMillis = utcNowMillis - 10 * 60 * 1000;
    Long[] timeRange =new Long[]{utcNowMillis, twoAgoMillis};

    service.removedFiles =
        AutoDeleteScheduler.getInstance().takeFilesInRange(timeRange[0], timeRange[1]);
    service.pendingJob = parameters;
    service.handler.sendEmptyMessage(1);
  }
}
