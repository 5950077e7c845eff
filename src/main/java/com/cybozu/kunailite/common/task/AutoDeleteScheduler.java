/*
 * Counts the items waiting for automatic deletion across one AppHandler per AppType, and keeps a
 * periodic JobScheduler job for KunaiAutoDeleteFileService registered only while that count is
 * above zero. start must run first, because it obtains the JobScheduler, builds the JobInfo,
 * collects the handlers and adds up their item counts. acquire raises the count and registers the
 * job for the first item. takeFilesInRange deletes matching items and cancels the job when the
 * count reaches zero. stop cleans up expired items and always cancels the job. When counting
 * fails, the failed flag keeps the job registered until stop.
 */
package com.cybozu.kunailite.common.task;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.cybozu.kunailite.KunaiAutoDeleteFileService;
import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.app.AppType;
import com.cybozu.kunailite.common.database.dao.ItemRepository;
import com.cybozu.kunailite.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AutoDeleteScheduler {

    /**
     * The same id is used for schedule and cancel, so each call replaces or removes this single
     * job.
     */
    private static final int default_job_id = 10001;

    /**
     * Job period in milliseconds; 300000 ms is five minutes.
     */
    private static final long default_delay_mills = 300000L;

    private static AutoDeleteScheduler instance;

    /**
     * Holds one AppHandler per AppType in AppType.values() order, and that position becomes the
     * key in the map that takeFilesInRange returns.
     */
    private List cleaners;

    private int pendingCount;

    private JobInfo jobInfo;

    private JobScheduler scheduler;

    /**
     * Set when start could not count the items. While it is set, acquire does not schedule and
     * takeFilesInRange does not cancel, and only stop clears it.
     */
    private boolean failed;

    private AutoDeleteScheduler() {
        super();
        cleaners = new ArrayList(AppType.values().length);
    }

    public static AutoDeleteScheduler getInstance() {
        synchronized (AutoDeleteScheduler.class) {
            if (instance == null) {
                instance = new AutoDeleteScheduler();
            }
        }
        return instance;
    }

    /**
     * 定期的にクリーンアップするかスケジューラーを登録しつつ、
     * クリーンアップ要素を保存します。
     *
     * @param context コンテキスト
     */
    public void start(Context context) {
        pendingCount = 0;
        cleaners.clear();
        scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        final JobInfo.Builder builder = new JobInfo.Builder(
                default_job_id,
                new ComponentName(
                        context.getPackageName(),
                        KunaiAutoDeleteFileService.class.getName()
                )
        );
        // Periodic, with no network, charging or idle requirement, not persisted across reboots,
        // and retried 30000 ms after a failure with exponential backoff.
        jobInfo = builder.setPeriodic(default_delay_mills)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setPersisted(false)
                .setBackoffCriteria(1000 * 30, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .build();
        final boolean hasItems;
        try {
            final AppType[] types = AppType.values();
            final int typeLength = types.length;
            for (int i = 0; i < typeLength; i++) {
                final AppType type = types[i];
                final AppHandler handler = type.getFactory().createHandler(context);
                cleaners.add(handler);
                pendingCount = pendingCount + new ItemRepository(handler).countItems();
            }
            hasItems = pendingCount > 0;
        } catch (Exception e) {
            Logger.warning(e);
            // 件数が分からないため、ジョブは常に登録しておく
            failed = true;
            if (scheduler.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS) {
                Logger.info("start auto remove file job success");
            }
            return;
        }
        // With zero items no job is registered here; acquire registers it when the first item
        // arrives.
        if (hasItems && scheduler.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS) {
            Logger.info("start auto remove file job success");
        }
    }

    public synchronized void stop() {
        final Iterator iterator = cleaners.iterator();
        while (iterator.hasNext()) {
            final AppHandler handler = (AppHandler)iterator.next();
            new ItemRepository(handler).cleanupExpired();
        }
        pendingCount = 0;
        failed = false;
        scheduler.cancel(default_job_id);
    }

    /**
     * 削除対象の件数を1つ増やし、最初の1件の場合はジョブを登録する
     */
    public synchronized void acquire() {
        // Schedules only when the count goes from 0 to 1, since later items are covered by the job
        // that is already registered.
        if (!failed && pendingCount == 0 && scheduler.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS) {
            Logger.info("start auto remove file job success");
        }
        pendingCount++;
    }


    public synchronized HashMap takeFilesInRange(long past, long current) {
        int taken = 0;
        final HashMap in = new HashMap(cleaners.size());
        int index = 0;
        Iterator iterator = cleaners.iterator();
        while (iterator.hasNext()) {
            final AppHandler handler = (AppHandler)iterator.next();
            final HashSet items = new ItemRepository(handler).deleteMatching(past, current);
            taken += items.size();
            in.put(index, items);
            index++;
        }
        // Example: pendingCount 3 and handlers that delete 2 and 2 items give -1, which is clamped
        // to 0 and cancels the job.
        pendingCount = pendingCount - taken;
        if (pendingCount <= 0) {
            pendingCount = 0;
            if (!failed) {
                scheduler.cancel(default_job_id);
            }
        }
        return in;
    }
}
