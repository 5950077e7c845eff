/*
 * Runs the widget's sync as queued background work. Each job logs a usage event, commits a
 * "WidgetSync" marker to the WIDGET preferences, and starts ScheduleRefreshTask only when the
 * schedule resource exists and DownloadQueue is idle. It then blocks until the queue drains, so
 * the job stays alive while any download runs. Exceptions, including an interrupted sleep, are
 * logged and end the job.
 */
package com.cybozu.kunailite.widget.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.JobIntentService;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.prefs.DefaultUsageLogger;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;
import com.cybozu.kunailite.schedule.task.ScheduleRefreshTask;

/**
 * do sync from widget.
 */
public class ScheduleListWidgetService extends JobIntentService {

    public static void startSync(Context context, Intent work) {
        // JobIntentService expects the same job ID on every enqueue for a given service class, so
        // this constant must stay fixed.
        JobIntentService.enqueueWork(context, ScheduleListWidgetService.class, 1011104, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            DefaultUsageLogger.getInstance().onTapWidgetSyncButton(this);

            // record the status
            SharedPreferences pref = getSharedPreferences("WIDGET", Context.MODE_PRIVATE);
            pref.edit().putString("WidgetSync", "").commit();

            final ScheduleRepository scheduleRepository = new ScheduleRepository(this);

            boolean bSchUse = scheduleRepository.existsResource(R.string.app_schedule);// whether schedule app is used or not.
            // If downloads are already queued, no new refresh starts, but the wait below still
            // covers them.
            if (bSchUse && DownloadQueue.getInstance().isTasksEmpty()) {
                // start a sync only when no download task is running
                new ScheduleRefreshTask(this).execute();
            }

            // Polls once a second. If the queue never empties, the job keeps waiting.
            while (!DownloadQueue.getInstance().isTasksEmpty()) {
                // Wait until the task queue is empty.
                Thread.sleep(1000);
            }
        }
        catch (Exception e) {
            Logger.warning(e);
        }
    }
}
