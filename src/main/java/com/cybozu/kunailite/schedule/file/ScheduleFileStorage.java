/*
 * Gives schedule file handling its store and name. getStore returns the schedule-app database from
 * DatabaseManager, and getName returns the fixed "/schedule/" segment.
 */
package com.cybozu.kunailite.schedule.file;

import android.content.Context;

import com.cybozu.kunailite.app.BaseAppHandler;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;

class ScheduleFileStorage extends BaseAppHandler {

    final Context context;

    /**
     * The downloader argument is not kept. Only the context is stored, for getStore.
     */
    ScheduleFileStorage(ScheduleFileDownloader downloader, Context context) {
        this.context = context;
    }

    @Override
    public ReferenceCountedDatabase getStore() {
        return DatabaseManager.getInstance(context, AppType.SCHEDULE);
    }

    @Override
    public String getName() {
        return "/schedule/";
    }

}
