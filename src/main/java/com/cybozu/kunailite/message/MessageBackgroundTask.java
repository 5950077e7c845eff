/*
 * Runs the detail fragment's server sync check as an ActivityTask bound to the given activity,
 * with the error dialog turned on and the plain dialog turned off.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;

/** 后台处理 Task */
class MessageBackgroundTask extends ActivityTask {

    final MessageDetailFragment owner;

    /**
     * コンストラクタです。
     *
     * @param owner    MessageDetailFragment
     * @param activity Activity
     */
    public MessageBackgroundTask(final MessageDetailFragment owner, final Activity activity) {
        super(activity, true);
        this.owner = owner;
        setShowErrorDialog(true);
        setShowDialog(false);
    }

    @Override
    protected Object doInBackground(final Object... params) {
        // A KunaiException is returned as the task result instead of being thrown; a check that
        // completes returns null.
        try {
            owner.checkServerSyncState();
            return null;
        } catch (KunaiException e) {
            return e;
        }
    }

}
