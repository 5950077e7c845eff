/*
 * Deletes a schedule fragment's pending follow in the background through deletePendingFollow. On
 * success, handleResult marks the fragment for reload and then reloads the follows. In the error
 * hook, the event master id is copied onto pendingFollow before openPendingSimple receives it with
 * the follow-delete action type.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;

class ScheduleFollowDeleteTask extends ManagedTask {

    final ScheduleFollowFragment fragment;

    public ScheduleFollowDeleteTask(ScheduleFollowFragment f, Activity pActivity) {
        super(pActivity);
        this.fragment = f;
        setShowErrorDialog(false);
    }

    @Override
    protected void onError(KunaiException pException) {
        ActionType type = ActionType.ScheduleFollowDelete;
        fragment.pendingFollow.setEventMasterId(fragment.eventMasterId);
        fragment.openPendingSimple(type, fragment.pendingFollow, AppType.SCHEDULE);
    }

    @Override
    protected void handleResult(KunaiException pException) {
        super.handleResult(pException);
        if (isSucceeded()) {
            // markNeedsReload runs before reloadFollows, so the flag is already set when the
            // reload starts.
            ScheduleFollowFragment.markNeedsReload(fragment);
            // 再取得してデータベースに格納
            fragment.reloadFollows();
        }
    }

    @Override
    protected KunaiException doInBackground(Object... parms) {
        try {
            // 削除を実行
            ScheduleFollowFragment.deletePendingFollow(fragment);
        } catch (KunaiException e) {
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Casts back the KunaiException or null from doInBackground.
        handleResult((KunaiException) result);
    }

}
