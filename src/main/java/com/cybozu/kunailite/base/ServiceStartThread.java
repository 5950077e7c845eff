/*
 * Runs the security-info sync for a KunaiSecurityService job on its own thread. When the sync call
 * returns, it reports the job finished and asks for no reschedule.
 */
package com.cybozu.kunailite.base;

import android.app.job.JobParameters;

class ServiceStartThread extends Thread {

  final KunaiSecurityService service;
  final JobParameters params;

  ServiceStartThread(KunaiSecurityService service, JobParameters params) {
    super();
    this.service = service;
    this.params = params;
  }

  @Override
  public void run() {
    KunaiSecurityService.syncSecurityInfo(service, true);
    this.service.jobFinished(params, false);
  }

}
