/*
 * Saves the agreement's online demo account off the UI thread and opens the init screen when the
 * save works. doInBackground calls saveOnlineDemoAccount and returns the caught KunaiException, or
 * null on success. onPostExecute hands that value to handleResult, which lets the ActivityTask
 * base process it before checking succeeded.
 */
package com.cybozu.kunailite.base;

import android.app.Activity;
import android.content.Intent;

import com.cybozu.kunailite.KunaiInitActivity;
import com.cybozu.kunailite.common.activity.BaseActivity;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.common.exception.KunaiException;

class AgreementConnectTask extends ActivityTask {

  final BaseConnectionAgreement agreement;

  AgreementConnectTask(BaseConnectionAgreement agreement, Activity activity,
                       AgreementConnectClickListener tag) {
    super(activity, true);
    this.agreement = agreement;
    setShowErrorDialog(false);
  }

  @Override
  protected void handleResult(KunaiException exception) {
    // The base call runs first because succeeded is only read after the base class has handled the
    // exception.
    super.handleResult(exception);
    if (succeeded) {
      // Success opens KunaiInitActivity with the init flag set to true.
      agreement.startActivity(
        new Intent(agreement, KunaiInitActivity.class)
          .putExtra(BaseActivity.INIT_INTENT_KEY, true));
    }
  }

  @Override
  protected Object doInBackground(Object... aparams) {
    KunaiException result = null;
    try {
      agreement.saveOnlineDemoAccount();
    } catch (KunaiException e) {
      result = e;
    }
    return result;
  }

  @Override
  protected void onPostExecute(Object result) {
    handleResult((KunaiException) result);
  }
}
