/*
 * Registers a daily periodic background job for the send-message service, but only when the stored
 * login settings hold a nonzero init value; otherwise nothing is scheduled.
 */
package com.cybozu.kunailite.prefs.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.fabrcianswers.service.FabricSendMessageService;

public class FabricSendJobScheduler {
    public static void scheduleFabricSendJob(Context context) {
        SharedPreferences preference = context.getSharedPreferences("kunai_login_info",
                Context.MODE_PRIVATE);
        int initStatus = preference.getInt("init", 0);
        if (initStatus != 0) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            int jobId = 100002;
            // Cancelling the fixed job id first replaces any earlier registration, so repeated
            // calls leave one job rather than several.
            jobScheduler.cancel(jobId);
            // 86400000 ms is 24 hours. The job runs on any network, needs neither charging nor an
            // idle device, is not kept across reboots, and after a failure backs off exponentially
            // starting from 30 seconds.
            JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(context,
                    FabricSendMessageService.class)).setPeriodic(86400000L).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false)
                    .setPersisted(false)
                    .setBackoffCriteria(30000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                    .build();
            // Only success is logged; a schedule call that fails produces no message.
            int ret = jobScheduler.schedule(jobInfo);
            if (ret == JobScheduler.RESULT_SUCCESS) {
                Logger.info("start fabric send job success");
            }
        }
    }
}
