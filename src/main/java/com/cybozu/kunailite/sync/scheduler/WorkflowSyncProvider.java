/*
 * Runs workflow sync in the background. The constructor decides keep-alive by combining the
 * NotificationCounter result for app_notification with the visibility of the WORKFLOW menu entry.
 * getAppType reports WORKFLOW, and createOperation hands back the WorkflowSyncer that performs the
 * sync.
 */
package com.cybozu.kunailite.sync.scheduler;

import android.content.Context;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.async.ModuleSyncTask;
import com.cybozu.kunailite.notify.NotificationCounter;
import com.cybozu.kunailite.sync.workflow.WorkflowSyncer;

import java.util.List;

/**
 * ワークフローバックグラウンド同期
 */
public class WorkflowSyncProvider extends ModuleSyncTask {

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public WorkflowSyncProvider(Context context) {
        super(context);
        final ModuleMenuStore menuStore = new ModuleMenuStore(context);

        // isActive starts true, so it stays true when no WORKFLOW menu item exists, or when a
        // KunaiException interrupts the check after being logged.
        boolean isActive = true;
        try {
            boolean isAllActive;

            isAllActive = new NotificationCounter(context).existsResource(R.string.app_notification);

            List<ModuleInfo> moduleInfoList = menuStore.getMenuItems();
            for (ModuleInfo mi : moduleInfoList) {
                // Keys are compared after stripPrefix and without regard to case, and the loop
                // stops at the first matching item.
                String moduleName = ModuleInfo.stripPrefix(mi.getKey());
                if (moduleName.equalsIgnoreCase("WORKFLOW")) {
                    //「全て」ステータスとアイコンの中選択項目ステータスが共に同期可の時のみ有効
                    if (!isAllActive || !mi.isVisible()) {
                        isActive = false;
                    }
                    break;
                }
            }

        } catch (KunaiException e) {
            Logger.warning(e);
        }
        // setKeepAlive is called once, after the check has finished.
        setKeepAlive(isActive);
    }

    @Override
    public AppType getAppType() {
        return AppType.WORKFLOW;
    }

    @Override
    public NotifySettings createOperation() {
        // Each call builds a new WorkflowSyncer bound to the context held by the base task.
        return new WorkflowSyncer(context);
    }


}
