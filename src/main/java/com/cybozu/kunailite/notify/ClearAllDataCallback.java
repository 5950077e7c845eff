/*
 * Starts the whole sync chain when the preceding step reports success. It reads the module menu
 * items and checks for resources through the manager, and from these it sets the manager's
 * per-module flag fields. It then either runs the schedule task or, when the schedule resource is
 * absent, wipes the local schedule data and jumps straight to
 * NotificationCounter.syncMessageThenWorkflow. On any error, all six tasks are removed from
 * DownloadQueue, schedule alarms are cancelled and FAIL is reported, whether or not the error is
 * flagged isCloseActivity.
 */
package com.cybozu.kunailite.notify;

import android.content.Context;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.address.task.AddressLoadTask;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.module.ModuleType;
import com.cybozu.kunailite.base.portal.MobileAppTask;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.bean.ProgressStage;
import com.cybozu.kunailite.common.bean.ResultFilter;
import com.cybozu.kunailite.common.event.ErrorEvent;
import com.cybozu.kunailite.common.event.ErrorListener;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.mail.account.MailServiceProvider;
import com.cybozu.kunailite.message.notification.MessageNotifier;
import com.cybozu.kunailite.schedule.ScheduleAlarmService;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;
import com.cybozu.kunailite.schedule.task.ScheduleRefreshTask;
import com.cybozu.kunailite.sync.scheduler.WorkflowSyncProvider;
import com.cybozu.kunailite.widget.ScheduleListWidget;

import java.util.List;

/**
 * 完了通知を受け、メニュー設定から各フラグを設定し、スケジュールから順に同期を始める。
 */
class ClearAllDataCallback implements ErrorListener {
    final NotificationCounter manager;
    final Context context;
    final ScheduleRefreshTask scheduleStore;
    final MessageNotifier messageStore;
    final WorkflowSyncProvider workflowStore;
    final MailServiceProvider mailStore;
    final AddressLoadTask addressStore;
    final MobileAppTask cacheStore;
    final ResetResult result;

    ClearAllDataCallback(final NotificationCounter manager,
                         final Context context,
                         final ScheduleRefreshTask scheduleStore,
                         final MessageNotifier messageStore,
                         final WorkflowSyncProvider workflowStore,
                         final MailServiceProvider mailStore,
                         final AddressLoadTask addressStore,
                         final MobileAppTask cacheStore,
                         final ResetResult result) {

        this.manager = manager;
        this.context = context;
        this.scheduleStore = scheduleStore;
        this.messageStore = messageStore;
        this.workflowStore = workflowStore;
        this.mailStore = mailStore;
        this.addressStore = addressStore;
        this.cacheStore = cacheStore;
        this.result = result;
    }

    @Override
    public void onError(final ErrorEvent event) {
        if (event == null) {
            // allSuccessful
            ModuleMenuStore store = new ModuleMenuStore(context);
            try {
                // Presence of the app_notification resource; each notice flag below is true only
                // when this is true and the menu item is visible.
                boolean flag = manager.existsResource(R.string.app_notification);
                List<ModuleInfo> list = store.getMenuItems();
                for (ModuleInfo menu : list) {
                    // The key is passed through ModuleInfo.stripPrefix and the result is compared
                    // case-insensitively with the enum constant name, so "Schedule" and "SCHEDULE"
                    // both match ModuleType.SCHEDULE.
                    String name = ModuleInfo.stripPrefix(menu.getKey());
                    // スケジュール
                    if (name.equalsIgnoreCase(ModuleType.SCHEDULE.name())) {
                        // The schedule menu item sets workflowDoneFlag, which is used below as the
                        // schedule task's force-sync setting.
                        manager.workflowDoneFlag = flag && menu.isVisible();
                    }
                    // ワークフロー
                    if (name.equalsIgnoreCase(ModuleType.WORKFLOW.name())) {
                        manager.workflowSyncFlag = flag && menu.isVisible();
                    }
                    // メッセージ
                    if (name.equalsIgnoreCase(ModuleType.MESSAGE.name())) {
                        // Group 1 can only switch messageReadFlag on; items in other groups leave
                        // its current value unchanged.
                        if (1 == menu.getGroup()) {
                            manager.messageReadFlag = true;
                        }
                        manager.messageNoticeFlag = flag && menu.isVisible();
                    }
                    // メール
                    if (name.equalsIgnoreCase(ModuleType.MAIL.name())) {
                        // Same rule as for messages: group 1 sets mailReadFlag to true, and any
                        // other group leaves it as it was.
                        if (1 == menu.getGroup()) {
                            manager.mailReadFlag = true;
                        }
                        manager.mailNoticeFlag = flag && menu.isVisible();
                    }
                }
                // These five flags depend only on whether each resource exists, not on the menu;
                // scheduleDone decides below whether the schedule task runs.
                manager.scheduleDone = manager.existsResource(R.string.app_schedule);
                manager.messageSyncFlag = manager.existsResource(R.string.app_message);
                manager.mailSyncFlag = manager.existsResource(R.string.app_workflow);
                manager.mailDoneFlag = manager.existsResource(R.string.app_mail);
                manager.addressDoneFlag = manager.existsResource(R.string.app_address);
            } catch (KunaiException e) {
                // If the menu lookup or a resource check throws, any flags already assigned keep
                // their new values and the method still goes on to the sync step.
                Logger.warning(e);
            }

            try {
                // スケジュールを同期
                if (manager.scheduleDone) {
                    // Force sync follows the flag derived from the schedule menu item, e.g.
                    // notifications present and schedule visible gives true.
                    scheduleStore.setForceSync(manager.workflowDoneFlag);
                    scheduleStore.execute();
                } else {
                    // With schedule sync off, the queued schedule task is dropped, then alarms,
                    // stored events and the widget are cleared before the chain resumes at
                    // messages.
                    DownloadQueue.getInstance().removeTask(scheduleStore);
                    // 設定OFFの場合は予定データを削除
                    ScheduleAlarmService.cancelAllAlarms(context);
                    new ScheduleRepository(context).clearDatabase();
                    context.sendBroadcast(ScheduleListWidget.getUpdateIntent(context));

                    // 設定OFFの場合はメッセージから同期
                    NotificationCounter.syncMessageThenWorkflow(manager, context, messageStore, workflowStore, mailStore, addressStore, cacheStore);
                }
            } catch (KunaiException e) {
                Logger.warning(e);
            }
        } else {
            final KunaiException e = event.getError();
            result.error = e;
            // Unlike the later stages, any error here cancels every queued task, not only errors
            // flagged isCloseActivity.
            DownloadQueue.getInstance().removeTask(scheduleStore);
            DownloadQueue.getInstance().removeTask(messageStore);
            DownloadQueue.getInstance().removeTask(workflowStore);
            DownloadQueue.getInstance().removeTask(mailStore);
            DownloadQueue.getInstance().removeTask(addressStore);
            DownloadQueue.getInstance().removeTask(cacheStore);
            // Alarms are cancelled on failure too, before the FAIL status is reported.
            ScheduleAlarmService.cancelAllAlarms(context);
            manager.reportStatus(ResultFilter.FAIL,
                    ProgressStage.COMPLETE,
                    AppType.ALL,
                    e.getDisplayCode(),
                    e.getReasonText(),
                    e.getDescription(),
                    e.getSuggestion());
        }
    }
}
