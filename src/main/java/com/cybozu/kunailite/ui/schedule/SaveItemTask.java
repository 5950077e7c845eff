/*
 * Removes a message's star on a background thread through the owner. On success it sets the star
 * icon to state 1. No error dialog is shown.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;

import com.cybozu.kunailite.common.bean.Message2;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;

class SaveItemTask extends ActivityTask {
    private final StarredBaseFragment owner;

    public SaveItemTask(StarredBaseFragment owner, Activity host) {
        super(host, true);
        this.owner = owner;
        this.setShowErrorDialog(false);
        this.setShowDialog(true);
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            Message2 bean = (Message2) params[0];
            // A null bean is skipped and still counts as success.
            if (bean != null) {
                owner.removeStar(bean);
            }
        } catch (KunaiException e) {
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // This calls the parent's handleResult directly, so the override below does not run on
        // this path. The icon is set once, here.
        super.handleResult((KunaiException) result);
        if (isSucceeded()) {
            owner.setStarIcon(1);
        }
    }

    @Override
    protected void handleResult(KunaiException error) {
        super.handleResult(error);
        if (isSucceeded()) {
            owner.setStarIcon(1);
        }
    }
}
