/*
 * Continues a sync run once the preceding stage signals completion, moving on to the address book
 * and then the final step through NotificationCounter.syncAddressThenFinish. A null event means
 * that stage succeeded. A non-null event carries a KunaiException, which is stored in the shared
 * ResetResult so the final report can still see it. Only an error flagged isCloseActivity stops
 * the run: the address and cache tasks are taken off the DownloadQueue and a FAIL status is
 * reported at once. Any other error is kept, and the sync carries on as if it had succeeded.
 */
package com.cybozu.kunailite.notify;

import android.content.Context;

import com.cybozu.kunailite.address.task.AddressLoadTask;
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
 * 完了通知を受け、アドレス帳以降の同期を続ける。
 * 画面を閉じるべきエラーの場合は残りのタスクを取り消して失敗を報告する。
 */
class ClearAddressBookCallback implements ErrorListener {
    /**
     * Receives status reports, and is handed to the static NotificationCounter helpers that start
     * the next stage.
     */
    final NotificationCounter manager;
    final Context context;
    final AddressLoadTask addressStore;
    final MobileAppTask cacheStore;
    /**
     * Error holder shared by the callbacks of one run; each error event overwrites its error
     * field.
     */
    final ResetResult result;

    ClearAddressBookCallback(final NotificationCounter manager,
                             final Context context,
                             final AddressLoadTask addressStore,
                             final MobileAppTask cacheStore,
                             final ResetResult result) {

        this.manager = manager;
        this.context = context;
        this.addressStore = addressStore;
        this.cacheStore = cacheStore;
        this.result = result;
    }

    @Override
    public void onError(final ErrorEvent event) {
        if (event == null) {
            try {
                // アドレス帳を同期
                NotificationCounter.syncAddressThenFinish(manager, context, addressStore, cacheStore);
            } catch (KunaiException e) {
                // A failure to start the address book stage is only logged; no FAIL status is sent
                // from here.
                Logger.warning(e);
            }
        } else {
            final KunaiException e = event.getError();
            // Stored before the branch, so a non-fatal error is still visible after the run
            // continues.
            result.error = e;
            if (e.isCloseActivity()) {
                // Both pending tasks are removed before reporting, so neither runs after the FAIL
                // status has been sent.
                DownloadQueue.getInstance().removeTask(addressStore);
                DownloadQueue.getInstance().removeTask(cacheStore);
                manager.reportStatus(ResultFilter.FAIL,
                        ProgressStage.COMPLETE,
                        AppType.ALL,
                        e.getDisplayCode(),
                        e.getReasonText(),
                        e.getDescription(),
                        e.getSuggestion());
            } else {
                try {
                    // アドレス帳を同期
                    NotificationCounter.syncAddressThenFinish(manager, context, addressStore, cacheStore);
                } catch (KunaiException ke) {
                    Logger.warning(ke);
                }
            }
        }
    }
}
