/*
 * Background task that loads the schedule settings into the search fragment and applies its search
 * hours on success. Both the progress dialog and the error dialog are turned off.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;

class SyncTask extends ActivityTask
{
    final ScheduleSearchFragment owner;


    public SyncTask(ScheduleSearchFragment fragment, Activity activity)
    {
        super(activity, true);
		this.owner = fragment;
        setShowErrorDialog(false);
        setShowDialog(false);

    }

    @Override
    protected void handleResult(KunaiException exception)
    {
        super.handleResult(exception);
        if (isSucceeded())
            ScheduleSearchFragment.applySearchHours(this.owner);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // A failure is returned as the task result instead of being thrown, so a null result means
        // success.
        KunaiException error = null;
        try
        {
            this.owner.scheduleSettings = this.owner.beanLoader.getScheduleSetting();
        }
        catch (KunaiException e)
        {
            error = e;
        }
        return error;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // This calls the parent's handleResult directly rather than the override, so
        // applySearchHours runs once per completion.
        super.handleResult((KunaiException) result);
        if (isSucceeded())
            ScheduleSearchFragment.applySearchHours(this.owner);
    }
}
