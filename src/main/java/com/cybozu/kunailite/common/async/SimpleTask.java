/*
 * Refreshes the status bar notification in the background and returns null, which counts as
 * success. Dialogs, error dialogs and error reporting are all off, and onPreExecute does nothing.
 */
package com.cybozu.kunailite.common.async;

import android.app.Activity;

import com.cybozu.kunailite.common.util.NotificationHelper;

public class SimpleTask extends ActivityTask {
    public SimpleTask(Activity context) {
        super(context, true);
        this.showDialog = this.showErrorDialog = this.reportErrors = false;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        NotificationHelper.updateStatusBarNotification(this.context);
        return null;
    }
}
