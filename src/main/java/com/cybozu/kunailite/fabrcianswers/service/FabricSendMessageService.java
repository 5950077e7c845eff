/*
 * Job service that runs one usage-report send per job on a single background thread. The
 * SendMessageTask it starts finishes the job by reading and clearing this service's sendTask and
 * jobParams fields, so those fields are the only link between the two classes.
 */
package com.cybozu.kunailite.fabrcianswers.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FabricSendMessageService extends JobService {

    private ExecutorService executor;

    SendMessageTask sendTask;

    JobParameters jobParams;

    @Override
    public void onCreate() {
        // One thread means queued sends never overlap.
        executor = Executors.newSingleThreadExecutor();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (sendTask != null) {
            sendTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Returning true tells the scheduler the work goes on after this method returns, and
     * SendMessageTask later calls jobFinished. If a task is still pending, a new start is ignored
     * and the earlier params are kept.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        if (sendTask == null) {
            jobParams = params;
            sendTask = new SendMessageTask(this);
            sendTask.executeOnExecutor(executor);
        }
        return true;
    }

    /**
     * Returning false asks the scheduler not to reschedule the stopped job.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        if (sendTask != null && sendTask.isCancelled()) {
            sendTask.cancel(true);
        }
        return false;
    }
}
