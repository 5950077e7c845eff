/*
 * Continues a sync run with workflow, then mail, the address book and the final step, through
 * NotificationCounter.syncWorkflowThenMail, once the preceding stage signals completion. A null
 * event means success. A non-null event's KunaiException is stored in the shared ResetResult. If
 * that error is flagged isCloseActivity, the four remaining tasks are removed from DownloadQueue
 * and FAIL is reported immediately. Otherwise the run carries on, and the stored error can surface
 * in a later report.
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
import com.cybozu.kunailite.mail.account.MailServiceProvider;
import com.cybozu.kunailite.sync.scheduler.WorkflowSyncProvider;

/**
 * 完了通知を受け、ワークフロー以降の同期を続ける。
 * 画面を閉じるべきエラーの場合は残りのタスクを取り消して失敗を報告する。
 */
class ClearAddressCallback implements ErrorListener {
    /**
     * Receives status reports, and is passed to the static helper that starts the next stage.
     */
    final NotificationCounter manager;
    final Context context;
    /**
     * Tasks for later stages; this class only passes them along or cancels them and never runs
     * them itself.
     */
    final WorkflowSyncProvider workflowStore;
    final MailServiceProvider mailStore;
    final AddressLoadTask addressStore;
    final MobileAppTask cacheStore;
    /**
     * Shared error holder; each error event overwrites its error field.
     */
    final ResetResult result;

    ClearAddressCallback(final NotificationCounter manager,
                         final Context context,
                         final WorkflowSyncProvider workflowStore,
                         final MailServiceProvider mailStore,
                         final AddressLoadTask addressStore,
                         final MobileAppTask cacheStore,
                         final ResetResult result) {

        this.manager = manager;
        this.context = context;
        this.workflowStore = workflowStore;
        this.mailStore = mailStore;
        this.addressStore = addressStore;
        this.cacheStore = cacheStore;
        this.result = result;
    }

    @Override
    public void onError(final ErrorEvent event) {
        if (event == null) {
            try {
                // ワークフローを同期
                NotificationCounter.syncWorkflowThenMail(manager, context, workflowStore, mailStore, addressStore, cacheStore);
            } catch (KunaiException e) {
                // A failure to start workflow sync is only logged; no FAIL status is sent from
                // this branch.
                Logger.warning(e);
            }
        } else {
            final KunaiException e = event.getError();
            // Recorded before the branch, so a non-fatal error is still available to the final
            // report after sync continues.
            result.error = e;
            if (e.isCloseActivity()) {
                // All four downstream tasks are removed, so none of them runs after the FAIL
                // report; this is the same set that syncWorkflowThenMail would otherwise receive.
                DownloadQueue.getInstance().removeTask(workflowStore);
                DownloadQueue.getInstance().removeTask(mailStore);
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
                // A non-fatal error does not stop the run: sync proceeds exactly as it does on
                // success.
                try {
                    // ワークフローを同期
                    NotificationCounter.syncWorkflowThenMail(manager, context, workflowStore, mailStore, addressStore, cacheStore);
                } catch (KunaiException ke) {
                    Logger.warning(ke);
                }
            }
        }
    }
}
