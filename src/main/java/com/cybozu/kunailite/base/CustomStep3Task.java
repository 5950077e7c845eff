/*
 * Registers the custom step-3 connection on a background thread and handles the outcome
 * afterwards. doInBackground catches a KunaiException from registration and returns it, or returns
 * null on success. onPostExecute passes that value to handleResult. handleResult then logs the
 * error code on a first launch, resets the password field and self-auth checkbox, and on success
 * passes the init activity's class name to h.a.
 */
package com.cybozu.kunailite.base;

import android.app.Activity;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.prefs.ConnectionSettingUsageLogger;

class CustomStep3Task extends ActivityTask {

  final BaseConnectionStep3Custom custom;

  CustomStep3Task(BaseConnectionStep3Custom custom, Activity activity,
      Step3ResignReceiver resignReceiver) {
    super(activity, true);
    this.custom = custom;
    setShowErrorDialog(false);
  }

  @Override
  protected void handleResult(KunaiException e) {
    super.handleResult(e);
    // error
    if (e != null && custom.isFirstLaunch()) {
      ConnectionSettingUsageLogger.getInstance().record(
          "step3ErrCode", e.getCode(),
          custom);
    }

    // restore the values kept in the temporary login preferences
    if (custom.passwordEdit != null) {
      custom.passwordEdit.setText(androidx.core.app.h.a(
          "kunai_login_info_temp", "password", custom.passwordEdit
              .getText().toString(), custom));
    }
    if (custom.selfAuthCheckBox != null) {
      // The checkbox is only ever set to checked here, never cleared, and only when this call
      // returns 1.
      if (androidx.core.app.h.a("kunai_login_info_temp",
          "isSelfAuth", 1, custom) == 1) {
        custom.selfAuthCheckBox.setChecked(true);
      }
    }

    // succeeded is inherited state, read after super.handleResult(e) has run.
    if (succeeded) {
      androidx.core.app.h.a(custom, "com.cybozu.kunailite.KunaiInitActivity");
    }
  }

  @Override
  protected Object doInBackground(Object[] o) {
    KunaiException al = null;
    try {
      BaseConnectionStep3Custom.registerConnection(custom);
    } catch (KunaiException e) {
      al = e;
    }
    return al;
  }

  @Override
  protected void onPostExecute(Object o) {
    // The cast holds because doInBackground returns only null or a KunaiException, and null means
    // success.
    handleResult((KunaiException) o);
  }
}
