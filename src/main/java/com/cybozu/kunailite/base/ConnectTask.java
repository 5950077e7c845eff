/*
 * Runs BaseConnectionStep3.doConnect as an ActivityTask, built with true, and moves the setup on
 * to the next step once the base handling reports success.
 */
package com.cybozu.kunailite.base;

import android.app.Activity;

import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.common.exception.KunaiException;

/**
 * Runs step 3's connection off the main thread; on success the login step opens.
 */
class ConnectTask extends ActivityTask {

    final BaseConnectionStep3 step3;

    ConnectTask(BaseConnectionStep3 step3, Activity activity) {
        super(activity, true);
        this.step3 = step3;
    }

    @Override
    protected Object doInBackground(Object[] o) {
        // A KunaiException from doConnect becomes the result instead of escaping; a normal return
        // gives null.
        try {
            step3.doConnect();
        } catch (KunaiException e) {
            return e;
        }
        return null;
    }

    @Override
    protected void handleResult(KunaiException e) {
        super.handleResult(e);
        // The base class handles the result first; startNextStep runs only when succeeded is set
        // afterwards.
        if (succeeded) {
            step3.startNextStep();
        }
    }
}
