/*
 * Shows remote notices delivered through Firebase Remote Config and schedules the periodic job
 * that refreshes them. Notice i, for i from 1 to notice_count, gets a dialog only when three
 * things hold: its remote version is newer than the local one in kunai_system_setting, its status
 * is on, and the stored day marker for that version is older than today's midnight. The scheduled
 * job runs RemoteConfigService every six hours.
 */
package com.cybozu.kunailite.remoteconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteConfigHelper {

    private static final com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    public static void showRemoteNotices(Activity activity) {
        if (remoteConfig == null) {
            return;
        }
        String noticeCountStr = remoteConfig.getString("notice_count");
        // Only plain digit strings count, so any other value leaves the count at 0 and shows
        // nothing. Digit strings beyond int range make parseInt throw.
        Pattern numberPattern = Pattern.compile("^[0-9]+$");
        Matcher matcher = numberPattern.matcher(noticeCountStr);
        int noticeCount = 0;
        if (matcher.matches()) {
            noticeCount = Integer.parseInt(noticeCountStr);
        }
        // Notices are numbered from 1; for example, notice_count 3 checks notice_1 through
        // notice_3.
        for (int i = 1; i <= noticeCount; i++) {
            String remoteNoticeVersionKey = "notice_" + i + "_version";
            String remoteNoticeVersionStr = remoteConfig.getString(remoteNoticeVersionKey);
            matcher = numberPattern.matcher(remoteNoticeVersionStr);
            int remoteNoticeVersion = 0;
            // A non-numeric version counts as 0, which fails the newer-than-local test while no
            // local version is stored.
            if (matcher.matches()) {
                remoteNoticeVersion = Integer.parseInt(remoteConfig.getString(remoteNoticeVersionKey));
            }
            SharedPreferences pref = activity.getSharedPreferences("kunai_system_setting", Context.MODE_PRIVATE);
            int localNoticeVersion = pref.getInt(remoteNoticeVersionKey, 0);

            // Builds today's midnight in the device time zone; for example, 15:42 becomes
            // 00:00:00.000 of the same day.
            TimeZone timeZone = TimeZone.getDefault();
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long todayStartTime = calendar.getTimeInMillis();
            // The marker key includes the remote version, so a newly published version gets a
            // fresh key and can still show on a day an older version was shown.
            String remoteNoticePosDDKey = "remote_notice_" + i + "_version" + remoteNoticeVersion;
            long remoteNoticePosDD = pref.getLong(remoteNoticePosDDKey, 0);
            // Case-insensitive on/ON/On all pass the status check.
            if (remoteNoticeVersion > localNoticeVersion && "on".equalsIgnoreCase(
                    remoteConfig.getString("notice_" + i + "_status")) && todayStartTime > remoteNoticePosDD) {
                // Passed the same key and midnight value that the check above compares against,
                // before the dialog is built.
                androidx.core.app.h.a("kunai_system_setting", remoteNoticePosDDKey, todayStartTime, activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.remote_config_dialog, null);
                TextView noticeBodyText = (TextView) dialogView.findViewById(R.id.notice_body);
                CheckBox doNotShowAgainCheckbox = (CheckBox) dialogView.findViewById(R.id.notice_do_not_show_again);
                noticeBodyText.setAutoLinkMask(Linkify.WEB_URLS);
                noticeBodyText.setText(
                        remoteConfig.getString("notice_" + i + "_body").replaceAll("@@@", "\n"));
                new AlertDialog.Builder(activity).setView(dialogView)
                        .setTitle(remoteConfig.getString("notice_" + i + "_title"))
                        .setPositiveButton(activity.getResources().getText(R.string.click_ok), new NoOpClickListener())
                        .setOnDismissListener(
                                new NoticeDismissListener(doNotShowAgainCheckbox, i, remoteNoticeVersion, activity))
                        .create()
                        .show();
            }
        }
    }

    /**
     * Registers job 100003 for RemoteConfigService to run every 21,600,000 ms (six hours) on any
     * network. The job is not persisted, and its exponential backoff starts at 30 seconds.
     */
    public static void scheduleSyncJob(Context context) {
        int syncJobId = 100003;

        JobInfo syncJob = new JobInfo.Builder(syncJobId, new ComponentName(context, RemoteConfigService.class))
                .setPeriodic(6 * 60 * 60 * 1000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setPersisted(false)
                .setBackoffCriteria(30 * 1000, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .build();

        JobScheduler syncJobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Ensure any previously scheduled jobs are cancelled.
        syncJobScheduler.cancel(syncJobId);

        // Only success is logged; a failure result is ignored.
        int result = syncJobScheduler.schedule(syncJob);

        if (result == JobScheduler.RESULT_SUCCESS) {
            com.cybozu.kunailite.common.log.Logger.info("start auto sync job success");
        }
    }

    static {
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }
}
