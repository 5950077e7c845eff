/*
 * Loads pending, not yet synced data for a FavoriteListFragment off the main thread and turns it
 * into list rows. doInBackground gets a map keyed by app prefix from PendingDataLoader and builds
 * rows for schedule, message and mail in that order. It labels the first row of each group with
 * its section title and returns any KunaiException instead of throwing it. onPostExecute passes
 * that value to handleResult, which on success gives the rows to the owner and refreshes its list,
 * and in every case clears the owner's loadTask.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;

import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.notify.PendingDataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ScheduleListLoadTask extends ActivityTask
{
    final FavoriteListFragment owner;
    /**
     * Written on the background thread and read in handleResult on the main thread, after
     * doInBackground has returned.
     */
    List                          results = null;

    public ScheduleListLoadTask(FavoriteListFragment owner, Activity activity)
    {
        super(activity, true);
        this.owner = owner;
        // With both dialogs off the load runs silently, and a failure just leaves the owner's list
        // unchanged.
        setShowErrorDialog(false);
        setShowDialog(false);
    }

    @Override
    protected void handleResult(final KunaiException e)
    {
        super.handleResult(e);

        if (isSucceeded())
        {
            // results stays null when no pending data came back, and owner.items then becomes
            // null.
            owner.items = this.results;
            FavoriteListFragment.refreshList(owner);
        }

        // Cleared on both success and failure.
        owner.loadTask = null;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        KunaiException exception;

        try
        {
            PendingDataLoader loader = new PendingDataLoader(getContext());
            Map pendingData = loader.collectPendingData();

            if (pendingData != null)
            {
                // A non-null map always yields a list, which is empty when none of the three
                // prefixes has an entry.
                this.results = new ArrayList();

                if (pendingData.get(AppType.SCHEDULE.getPrefix()) != null)
                {
                    // The first built row gets the section title, so toListItems must return at
                    // least one row for a non-null entry, or get(0) throws.
                    List scheduleItems = FavoriteListFragment.toListItems(owner,
                                (List) pendingData.get(AppType.SCHEDULE.getPrefix()), owner.scheduleId,
                                LaunchHelper.getModuleIconRes(AppType.SCHEDULE.getPrefix()));

                    ((ListItemData) scheduleItems.get(0)).setLabel(this.owner.scheduleTitle);
                    this.results.addAll(scheduleItems);
                }

                // Message rows follow schedule rows and mail rows come last, so this sequence
                // fixes the order of the sections on screen.
                if (pendingData.get(AppType.MESSAGE.getPrefix()) != null)
                {
                    List messageItems = FavoriteListFragment.toListItems(owner,
                                (List) pendingData.get(AppType.MESSAGE.getPrefix()), owner.messageId,
                                LaunchHelper.getModuleIconRes(AppType.MESSAGE.getPrefix()));

                    ((ListItemData) messageItems.get(0)).setLabel(this.owner.messageTitle);
                    this.results.addAll(messageItems);
                }

                if (pendingData.get(AppType.MAIL.getPrefix()) != null)
                {
                    List mailItems = FavoriteListFragment.toListItems(owner,
                                (List) pendingData.get(AppType.MAIL.getPrefix()), owner.mailId,
                                LaunchHelper.getModuleIconRes(AppType.MAIL.getPrefix()));

                    ((ListItemData) mailItems.get(0)).setLabel(this.owner.mailTitle);
                    this.results.addAll(mailItems);
                }
            }

            // A null result tells handleResult that the load succeeded.
            exception = null;
        }
        catch (KunaiException e)
        {
            exception = e;
        }

        return exception;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // doInBackground only returns null or the caught KunaiException, so this cast cannot fail.
        this.handleResult((KunaiException) result);
    }
}
