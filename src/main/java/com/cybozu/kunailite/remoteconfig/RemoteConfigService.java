/*
 * JobService that runs at most one FetchConfigTask at a time on its own single-thread executor. It
 * keeps the job parameters so the task can report completion. Stopping the job cancels any running
 * task and clears the reference.
 */
package com.cybozu.kunailite.remoteconfig;

import android.app.job.JobParameters;
import android.app.job.JobService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteConfigService extends JobService {

    public static String TAG = "RemoteConfigService";

    private ExecutorService executor;

    FetchConfigTask fetchTask;
    JobParameters jobParams;

    @Override
    public void onCreate() {
        executor = Executors.newSingleThreadExecutor();
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (fetchTask == null) {
            fetchTask = new FetchConfigTask(this, null);
            fetchTask.executeOnExecutor(executor);
        }
        // Stored so FetchConfigTask.onPostExecute can hand them to jobFinished.
        jobParams = params;

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }

        return false;
    }

}
