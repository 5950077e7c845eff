/*
 * Registers the dotcom step-3 connection on a background thread and handles the outcome
 * afterwards. doInBackground catches a KunaiException from registration and returns it, or null on
 * success. handleResult logs the error code on a first launch, resets the password field, and on
 * success passes the init activity's class name to h.a.
 */
package com.cybozu.kunailite.base;

import android.app.Activity;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.prefs.ConnectionSettingUsageLogger;

class DotcomStep3Task extends ActivityTask {

  final BaseConnectionStep3Dotcom dotcom;

  DotcomStep3Task(BaseConnectionStep3Dotcom dotcom, Activity activity,
      DotcomResignReceiver resignReceiver) {
    super(activity, true);
    this.dotcom = dotcom;
    setShowErrorDialog(false);
  }

  @Override
  protected void handleResult(KunaiException e) {
    super.handleResult(e);
    // error
    if (e != null && dotcom.isFirstLaunch()) {
      // Only first launches are logged, and the password reset below still runs for both outcomes.
      ConnectionSettingUsageLogger.getInstance().record(
          "step3ErrCode", e.getCode(),
          dotcom);
    }

    // restore the password kept in the temporary login preferences
    if (dotcom.passwordEdit != null) {
      dotcom.passwordEdit.setText(androidx.core.app.h.a(
          "kunai_login_info_temp", "password",
          dotcom.passwordEdit.getText().toString(),
          dotcom));
    }
    // succeeded is inherited state, read after super.handleResult(e) has run.
    if (succeeded) {
      androidx.core.app.h.a(dotcom, "com.cybozu.kunailite.KunaiInitActivity");
    }
  }

  @Override
  protected Object doInBackground(Object[] o) {
    KunaiException e = null;
    try {
      BaseConnectionStep3Dotcom.registerConnection(dotcom);
    } catch (KunaiException ex) {
      e = ex;
    }
    return e;
  }

  @Override
  protected void onPostExecute(Object o) {
    // The cast holds because doInBackground returns only null or a KunaiException.
    handleResult((KunaiException) o);
  }

}
