/*
 * Sync task for the schedule app type whose operation is a new ScheduleSyncStarter built on the
 * task's context.
 */
package com.cybozu.kunailite.schedule.task;

import android.content.Context;

import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.async.ModuleSyncTask;
import com.cybozu.kunailite.schedule.provider.ScheduleSyncStarter;

/**
 * スケジュールの同期処理を起動するSyncTask
 */
public class ScheduleFetchLauncher extends
        ModuleSyncTask {

    public ScheduleFetchLauncher(Context ctx) {
        super(ctx);
    }

    @Override
    public AppType getAppType() {
        return AppType.SCHEDULE;
    }

    @Override
    public NotifySettings createOperation() {
        // A fresh operation is built on each call, using the context field inherited from
        // ModuleSyncTask.
        return new ScheduleSyncStarter(context);
    }

}
