/*
 * Base class for AsyncTask subclasses bound to a Context that may be an Activity. onPreExecute
 * shows a loading dialog when showDialog is set and the activity is alive. onPostExecute casts the
 * background result to KunaiException and passes it to handleResult, where null means success.
 * handleResult dismisses the dialog, records succeeded, and sends each error either to the onError
 * hook or to a display on the activity. Progress values are cast to ItemQuery arrays and go
 * through reportProgress, so subclasses override these typed hooks instead of the raw AsyncTask
 * callbacks.
 */
package com.cybozu.kunailite.common.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.ItemQuery;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;

public abstract class ActivityTask extends AsyncTask {
    /**
     * Set once by the constructor, and true only when the context passed in was an Activity.
     */
    private boolean hasActivity;
    protected final Context context;
    protected Activity activity;
    protected boolean showDialog;
    protected boolean showErrorDialog;
    protected ProgressDialog progressDialog;
    protected boolean succeeded;
    protected boolean reportErrors;

    public ActivityTask(Context appContext, boolean reportErrors) {
        this.context = appContext;
        this.showErrorDialog = true;
        this.showDialog = true;
        this.reportErrors = reportErrors;
        if (appContext instanceof Activity) {
            this.activity = (Activity) appContext;
            this.hasActivity = true;
        } else {
            this.activity = null;
            this.hasActivity = false;
        }

    }

    /**
     * Alive means an Activity was given and it is not finishing. Dialog calls are made only in
     * that case.
     */
    private boolean isActivityAlive() {
        return this.activity != null && !this.activity.isFinishing();
    }

    protected void reportProgress(ItemQuery... item) {
        super.onProgressUpdate(item);
    }

    /**
     * Close-activity errors are logged and sent to onError, and succeeded is left as it was. Any
     * other error sets succeeded to false and may be shown on the activity.
     */
    protected void handleResult(KunaiException result) {
        super.onPostExecute(result);
        if (this.showDialog && this.isActivityAlive()) {
            KunaiCommonUtil.dismissDialog(this.progressDialog);
        }

        // Only detailed errors are checked with LaunchHelper.isPeAppCode, and a match suppresses
        // the display below.
        boolean peLaunchCode = false;
        if (result != null) {
            if (result.isCloseActivity()) {
                Logger.warning(result);
                h.f(this.context, result.getCode());
                this.onError(result);
            } else {
                this.succeeded = false;
                h.f(this.context, result.getCode());
                if (result.isDetailed()) {
                    peLaunchCode = LaunchHelper.isPeAppCode(result.getCode());
                }

                // The error is shown only with reportErrors on, a live Activity and no PE launch
                // code. showErrorDialog is passed through unchanged.
                if (this.reportErrors && this.hasActivity && this.activity != null && !this.activity.isFinishing() && !peLaunchCode) {
                    KunaiCommonUtil.showKunaiException(this.activity, result, this.showErrorDialog);
                }
            }
        } else if ((!this.hasActivity || this.activity == null || this.activity.isFinishing()) && (this.hasActivity || this.context == null)) {
            // A null result fails only when the given activity is finishing, or when no activity
            // was given and the context is null. A non-null context that is not an Activity
            // therefore succeeds.
            this.succeeded = false;
        } else {
            this.succeeded = true;
        }
    }

    protected void onCancelled() {
        super.onCancelled();
        if (this.showDialog && this.isActivityAlive()) {
            KunaiCommonUtil.dismissDialog(this.progressDialog);
        }

    }

    /**
     * doInBackground must return a KunaiException or null, or this cast throws ClassCastException.
     */
    protected void onPostExecute(Object o) {
        this.handleResult((KunaiException) o);
    }

    protected void onPreExecute() {
        if (this.showDialog && this.isActivityAlive()) {
            this.progressDialog = KunaiCommonUtil.showLoadingDialog(this.context);
        }

    }

    protected void onProgressUpdate(Object[] values) {
        this.reportProgress((ItemQuery[]) values);
    }

    public void setShowErrorDialog(boolean showError) {
        this.showErrorDialog = showError;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public Context getContext() {
        return this.context;
    }

    public boolean isSucceeded() {
        return this.succeeded;
    }

    public void setReportErrors(boolean reportErrors) {
        this.reportErrors = reportErrors;
    }

    /**
     * Empty hook that handleResult calls only for close-activity errors.
     */
    protected void onError(KunaiException result) {
    }
}
