/*
 * Background save for a ScheduleEditFragment. doInBackground runs collectInput and returns any
 * KunaiException instead of throwing it, and onPostExecute passes the result to handleResult. On
 * success the schedule list widget is told to update, the activity result is set and the activity
 * finishes; on error the event goes to openPendingSimple as an add or a modify, depending on
 * isUpdate.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.content.Intent;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.widget.ScheduleListWidget;

class SaveScheduleTask extends ManagedTask {
    final ScheduleEditFragment owner;

    public SaveScheduleTask(ScheduleEditFragment fragment, Activity activity) {
        super(activity);
        this.owner = fragment;
        setShowErrorDialog(false);
        // A progress dialog is shown; errors go to openPendingSimple instead of the default dialog.
        setShowDialog(true);
    }

    @Override
    protected void onError(KunaiException ex) {
        ActionType type = ActionType.ScheduleAdd;
        // isUpdate picks the action type: false gives ScheduleAdd, true gives ScheduleModify.
        if (this.owner.isUpdate) {
            type = ActionType.ScheduleModify;
        }
        this.owner.openPendingSimple(type, this.owner.eventBean, AppType.SCHEDULE);
    }

    @Override
    protected void handleResult(KunaiException result) {
        super.handleResult(result);
        if (isSucceeded()) {
            this.owner.getActivity().sendBroadcast(ScheduleListWidget.getUpdateIntent(this.context));
            Intent intent = new Intent();
            // -1 equals Activity.RESULT_OK, and the intent carries no extras.
            this.owner.getActivity().setResult(-1, intent);
            this.owner.getActivity().finish();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            ScheduleEditFragment.collectInput(this.owner);
            return null;
        } catch (KunaiException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((KunaiException) result);
    }
}
