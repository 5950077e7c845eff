/*
 * Runs on the handler's thread after AutoDeleteThread posts its result. When both the
 * removed-files map and the job are set, it broadcasts the map locally under the extra "onResult",
 * then reports the job finished without asking for a reschedule.
 */
package com.cybozu.kunailite;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class AutoDeleteHandler extends Handler {

  final KunaiAutoDeleteFileService service;

  AutoDeleteHandler(KunaiAutoDeleteFileService service) {
    this.service = service;
  }

  @Override
  public void handleMessage(Message msg) {
    if (service.removedFiles != null && service.pendingJob != null) {
      final Intent intent = new Intent("com.cybozu.kunailite.KunaiAutoDeleteFileService.action.OnFileRemoved");
      intent.putExtra("onResult", service.removedFiles);
      service.broadcastManager.sendBroadcast(intent);
      service.jobFinished(service.pendingJob, false);
    }
    super.handleMessage(msg);
  }
}
