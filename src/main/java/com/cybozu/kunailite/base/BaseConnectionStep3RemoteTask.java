/*
 * Submits the remote connection settings in the background and reacts on the UI thread.
 * doInBackground runs submitConnection and returns the caught KunaiException, or null;
 * onPostExecute passes that to handleResult. A failure during the first launch records its error
 * code under step3ErrCode. A success calls resetMdmUpgradeAndRestart on the remote screen.
 */
package com.cybozu.kunailite.base;

import android.app.Activity;

import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.prefs.ConnectionSettingUsageLogger;

class BaseConnectionStep3RemoteTask extends ActivityTask {

  final BaseConnectionStep3Remote remote;

  BaseConnectionStep3RemoteTask(BaseConnectionStep3Remote remote, Activity activity,
                                RemoteResignReceiver tag) {
    super(activity, true);
    this.remote = remote;
    setShowErrorDialog(false);
  }

  @Override
  protected void handleResult(KunaiException exception) {
    super.handleResult(exception);
    // Errors are logged only on the first launch, so later reconfigurations leave no usage record.
    if (exception != null) {
      if (remote.isFirstLaunch()) {
        ConnectionSettingUsageLogger.getInstance().record(
          "step3ErrCode", exception.getCode(), remote);
      }
    }
    if (succeeded) {
      remote.resetMdmUpgradeAndRestart();
    }
  }

  @Override
  protected Object doInBackground(Object... params) {
    KunaiException exception = null;
    try {
      remote.submitConnection();
    } catch (KunaiException e) {
      exception = e;
    }
    return exception;
  }

  @Override
  protected void onPostExecute(Object result) {
    handleResult((KunaiException) result);
  }
}
