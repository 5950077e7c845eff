/*
 * Validates and parses the URL entered on connection step 2 off the UI thread, then saves the
 * parsed settings. doInBackground fails with code cbmb_validation_00001 when isUrlValid is false,
 * and otherwise stores LinkTarget.parse's result in userInfo. The returned exception, or null,
 * goes through the base result handling. On success, saveConnectionSettings receives that
 * userInfo.
 */
package com.cybozu.kunailite.base;

import android.app.Activity;

import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.common.bean.LinkTarget;
import com.cybozu.kunailite.common.exception.KunaiException;

class Step2ConnectionTask extends ActivityTask {

  /**
   * Written on the worker thread in doInBackground and read after the result is handled; it stays
   * null when validation fails.
   */
  private LinkTarget userInfo;
  final BaseConnectionStep2 step;

  Step2ConnectionTask(BaseConnectionStep2 step, Activity activity, Step2ResignReceiver tag) {
    super(activity, true);
    this.step = step;
    setShowErrorDialog(false);
  }

  @Override
  protected void handleResult(KunaiException exception) {
    super.handleResult(exception);
    if (succeeded) {
      this.step.saveConnectionSettings(this.userInfo);
    }
  }

  @Override
  protected Object doInBackground(Object... params) {
    KunaiException exception = null;
    try {
      if (!this.step.isUrlValid()) {
        exception = new KunaiException();
        exception.setCode("cbmb_validation_00001");
        // Thrown so that the catch below turns the validation failure into the task's result.
        throw exception;
      }
      this.userInfo = LinkTarget.parse(this.step.getUrlText());

    } catch (KunaiException e) {
      exception = e;

    }
    return exception;
  }

  @Override
  protected void onPostExecute(Object result) {
    super.handleResult((KunaiException) result);
    if (succeeded) {
      this.step.saveConnectionSettings(this.userInfo);
    }

  }

}
