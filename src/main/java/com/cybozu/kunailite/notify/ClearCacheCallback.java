/*
 * Handles completion of the stage before the last one and moves on to
 * NotificationCounter.finishSync with the cache task. A null event means success; a non-null one
 * stores its KunaiException in the shared ResetResult. An isCloseActivity error removes the cache
 * task from DownloadQueue and reports FAIL at once. Any other error is kept, and finishSync still
 * runs.
 */
package com.cybozu.kunailite.notify;

import android.content.Context;

import com.cybozu.kunailite.base.portal.MobileAppTask;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.bean.ProgressStage;
import com.cybozu.kunailite.common.bean.ResultFilter;
import com.cybozu.kunailite.common.event.ErrorEvent;
import com.cybozu.kunailite.common.event.ErrorListener;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;

/**
 * 完了通知を受け、同期の最終段階へ進む。
 * 画面を閉じるべきエラーの場合は残りのタスクを取り消して失敗を報告する。
 */
class ClearCacheCallback implements ErrorListener {
    final NotificationCounter manager;
    final Context context;
    /**
     * The only task left in the run at this stage; it is either handed to finishSync or cancelled.
     */
    final MobileAppTask cacheStore;
    final ResetResult result;

    ClearCacheCallback(final NotificationCounter manager,
                       final Context context,
                       final MobileAppTask cacheStore,
                       final ResetResult result) {

        this.manager = manager;
        this.context = context;
        this.cacheStore = cacheStore;
        this.result = result;
    }

    @Override
    public void onError(final ErrorEvent event) {
        if (event == null) {
            try {
                // 同期完了
                NotificationCounter.finishSync(manager, context, cacheStore);
            } catch (KunaiException e) {
                // A failure to start the final step is only logged; no status is reported from
                // this branch.
                Logger.warning(e);
            }
        } else {
            final KunaiException e = event.getError();
            // Stored first, so a non-fatal error can still turn the final report into FAIL.
            result.error = e;
            if (e.isCloseActivity()) {
                // The cache task is removed before reporting, so it cannot run after the run is
                // marked failed.
                DownloadQueue.getInstance().removeTask(cacheStore);
                manager.reportStatus(ResultFilter.FAIL,
                        ProgressStage.COMPLETE,
                        AppType.ALL,
                        e.getDisplayCode(),
                        e.getReasonText(),
                        e.getDescription(),
                        e.getSuggestion());
            } else {
                // A non-fatal error takes the same path as success.
                try {
                    // 同期完了
                    NotificationCounter.finishSync(manager, context, cacheStore);
                } catch (KunaiException ke) {
                    Logger.warning(ke);
                }
            }
        }
    }
}
