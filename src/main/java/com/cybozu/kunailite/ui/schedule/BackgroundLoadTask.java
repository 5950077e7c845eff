/*
 * Loads the proxy list for WorkFlowSettingFragment off the UI thread and shows the proxy names
 * once it succeeds. doInBackground writes the loaded list straight into the owner's proxyList
 * field and returns null, or the caught KunaiException. onPostExecute passes that value to the
 * base result handling and then calls showProxyNames only if the task succeeded. Failures are
 * reported through an error dialog built from the exception.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.app.AlertDialog;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;

/**
 *  Task for loading data in background.
 */
class BackgroundLoadTask extends ActivityTask {
    final WorkFlowSettingFragment owner;


    public BackgroundLoadTask(WorkFlowSettingFragment fragment, Activity context) {
        super(context, true);
        this.owner = fragment;
        this.setShowErrorDialog(true);
    }


    @Override
    protected void onError(KunaiException e) {
        // The exception may produce no builder, and then no dialog is shown.
        AlertDialog.Builder ba = e.buildErrorDialog(this.context);
        if (ba != null) {
            ba.show();
        }

    }


    @Override
    protected void handleResult(KunaiException re) {
        super.handleResult(re);
        if (this.isSucceeded()) {
            WorkFlowSettingFragment.showProxyNames(this.owner);
        }

    }


    @Override
    protected Object doInBackground(Object[] params) {
        try {
            // The owner's list is replaced here, on the background thread, before onPostExecute
            // runs.
            this.owner.proxyList = this.owner.proxyStore.loadProxies();
            return null;
        } catch (KunaiException e) {
            // The exception is returned rather than thrown, so it reaches onPostExecute as the
            // result; a null result means success.
            return e;
        }
    }


    @Override
    protected void onPostExecute(Object result) {
        // Calls super.handleResult directly, not the override, so showProxyNames runs only once here.
        super.handleResult((KunaiException)result);
        if (this.isSucceeded()) {
            WorkFlowSettingFragment.showProxyNames(this.owner);
        }

    }

}
