/*
 * Background task for the schedule edit fragment. It loads the event, or only its members when an
 * event bean is already set, then loads kinds and public settings, and binds the data to the
 * fragment on success. A KunaiException from any loader is returned as the result instead of
 * propagating.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;

class LoadTask extends ActivityTask {
    final ScheduleEditFragment owner;

    public LoadTask(ScheduleEditFragment fragment, Activity activity) {
        super(activity, true);
        owner = fragment;
        setShowErrorDialog(true);
        setShowDialog(true);
    }

    @Override
    protected void handleResult(KunaiException e) {
        super.handleResult(e);
        if (isSucceeded()) {
            ScheduleEditFragment.bindEventData(owner);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            if (owner.eventBean == null) {
                ScheduleEditFragment.loadEventData(owner);
            } else {
                ScheduleEditFragment.loadMembersFromEvent(owner);
            }
            ScheduleEditFragment.loadKinds(owner);
            ScheduleEditFragment.loadPublicSetting(owner);
        } catch (KunaiException e) {
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Calling super.handleResult rather than this class's override keeps bindEventData to a
        // single call per completion.
        super.handleResult((KunaiException) result);
        if (isSucceeded()) {
            ScheduleEditFragment.bindEventData(owner);
        }
    }
}
