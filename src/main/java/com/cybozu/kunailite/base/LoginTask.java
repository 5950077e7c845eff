/*
 * Runs BaseConnectionStep4.doLogin as an ActivityTask, built with true; after the base class has
 * handled the outcome, startInitActivity is called only on success.
 */
package com.cybozu.kunailite.base;

import android.app.Activity;

import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.common.exception.KunaiException;

/**
 * Runs step 4's login off the main thread; on success the first sync screen opens.
 */
class LoginTask extends ActivityTask {

    final BaseConnectionStep4 step4;

    LoginTask(BaseConnectionStep4 step4, Activity activity) {
        super(activity, true);
        this.step4 = step4;
    }

    @Override
    protected Object doInBackground(Object[] o) {
        // Returning the caught KunaiException, or null when none was thrown, keeps the failure out
        // of the background thread.
        try {
            step4.doLogin();
        } catch (KunaiException e) {
            return e;
        }
        return null;
    }

    @Override
    protected void handleResult(KunaiException e) {
        super.handleResult(e);
        // Read after super.handleResult, so a failed login leaves the user on step 4.
        if (succeeded) {
            step4.startInitActivity();
        }
    }
}
