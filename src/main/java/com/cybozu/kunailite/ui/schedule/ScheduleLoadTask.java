/*
 * Loads the follows of a ScheduleFollowFragment in the background, showing the generic error
 * dialog on failure and no progress dialog. On success the follows are shown, and an unconfirmed
 * event then triggers a submit with the schedule prefix and the master id.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;

import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;

class ScheduleLoadTask extends ManagedTask
{
    public ScheduleLoadTask(ScheduleFollowFragment fragment,
                            Activity activity)
    {
        super(activity);
        owner = fragment;
        setShowErrorDialog(true);
        setShowDialog(false);
    }

    /**
     * Loads the follow data in the background.
     *
     * @return an exception if any exceptions happen, null otherwise
     */
    @Override
    protected Object doInBackground(Object[] params)
    {
        try
        {
            // Any KunaiException from loading becomes the result that handleResult receives.
            ScheduleFollowFragment.loadFollows(owner);
            return null; //no errors
        }
        catch(KunaiException e)
        {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result)
    {
        handleResult((KunaiException)result);
    }

    @Override
    protected void handleResult(KunaiException e)
    {
        super.handleResult(e);
        if(isSucceeded())
        {
            ScheduleFollowFragment.showFollows(owner);
            if(!owner.isConfirmed)
            {
                owner.submit(AppType.SCHEDULE.getPrefix(), owner.eventMasterId);
            }
        }
        // followTask is cleared whether or not the load succeeded.
        owner.followTask = null;
    }

    final ScheduleFollowFragment owner;
}
