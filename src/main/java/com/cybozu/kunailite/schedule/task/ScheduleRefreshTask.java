/*
 * Runs a ScheduleSyncer for the schedule app type and keeps the schedule list widget informed. The
 * constructor decides keep-alive from the menu store and the notification setting before any run.
 * onPreExecute broadcasts the widget's sync-button intent. Each ending path, a handled result or
 * either cancellation callback, broadcasts the widget's update intent after the superclass method
 * has run.
 */
package com.cybozu.kunailite.schedule.task;

import android.content.Context;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.module.ModuleType;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.async.ModuleSyncTask;
import com.cybozu.kunailite.notify.NotificationCounter;
import com.cybozu.kunailite.schedule.provider.ScheduleSyncer;
import com.cybozu.kunailite.widget.ScheduleListWidget;

/**
 * スケジュールデータ更新用SyncTask
 *
 */
public class ScheduleRefreshTask extends ModuleSyncTask {

    /**
     * 唯一のコンストラクタ
     *
     * @param ctx コンテキスト
     */
    public ScheduleRefreshTask(Context ctx) {
        super(ctx);
        ModuleMenuStore menuStore = new ModuleMenuStore(ctx);
        // メニューにスケジュールの項目がある場合は、通知設定が有効かつ表示対象の場合のみKeepAliveを維持する
        // （項目がない場合や取得に失敗した場合は維持する）
        boolean keep = true;
        // A KunaiException from these lookups is logged and leaves keep set to true.
        try {
            NotificationCounter notificationCounter = new NotificationCounter(ctx);
            boolean notify = notificationCounter.existsResource(R.string.app_notification);
            String scheduleKey = ModuleType.SCHEDULE.name();
            for (ModuleInfo menu : menuStore.getMenuItems()) {
                // Menu keys are compared without their prefix and ignoring case, and the first
                // matching schedule entry decides.
                String key = ModuleInfo.stripPrefix(menu.getKey());
                if (key.equalsIgnoreCase(scheduleKey)) {
                    keep = notify && menu.isVisible();
                    break;
                }
            }
        } catch (KunaiException e) {
            Logger.warning(e);
        }
        setKeepAlive(keep);
    }

    @Override
    public AppType getAppType() {
        return AppType.SCHEDULE;
    }

    @Override
    public NotifySettings createOperation() {
        return new ScheduleSyncer(context);
    }

    @Override
    protected void handleResult(final KunaiException kunaiException) {
        // The widget update is sent for every result, after the superclass has handled it.
        super.handleResult(kunaiException);
        context.sendBroadcast(ScheduleListWidget.getUpdateIntent(context));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        context.sendBroadcast(ScheduleListWidget.getUpdateIntent(context));
    }

    @Override
    protected void onCancelled(final Object c) {
        super.onCancelled(c);
        context.sendBroadcast(ScheduleListWidget.getUpdateIntent(context));
    }

    /**
     * AsyncTask呼び出し前の処理
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // 同期開始をウィジェットへブロードキャストする
        context.sendBroadcast(ScheduleListWidget.getSyncButtonIntent(context));
    }

    @Override
    protected void onPostExecute(final Object result) {
        // The cast requires the background result to be a KunaiException or null; any other type
        // throws ClassCastException.
        handleResult((KunaiException) result);
    }
}
