/*
 * Marks notifications as read in bulk on a background thread, then refreshes the list.
 * doInBackground calls deleteAllByKey for each target app type except WORKFLOW and records each
 * type with the key it used in moduleMap. On success, handleResult closes the popup, reloads
 * notifications and hands the same map to a ReconcileTask. Targets come from the fragment's
 * notification groups when useAppMenu is set; otherwise they come from a fixed type list, each
 * with its own prefix.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;

import com.cybozu.kunailite.base.model.AppInfo;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.LaunchHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 一括既読タスク。 <br>&nbsp;
 */
class MarkAllReadTask extends ActivityTask {

    final NotificationListFragment fragment;

    /**
     * Type-to-key map filled in the background and read after success. A later put for the same
     * type replaces the earlier key, so with two groups of one type only the last key reaches
     * ReconcileTask.
     */
    private HashMap moduleMap = new HashMap();

    public MarkAllReadTask(NotificationListFragment fragment, Activity pActivity) {
        super(pActivity, true);
        this.fragment = fragment;
        setShowErrorDialog(false);
        setShowDialog(false);
    }

    @Override
    protected void handleResult(KunaiException pException) {
        super.handleResult(pException);
        if (isSucceeded()) {
            OverflowMenuBase.closePopup(fragment);
            fragment.loadNotifications();
            // 既読にした対象を反映する
            new ReconcileTask(fragment, fragment.getActivity(), moduleMap).execute();
        }
    }

    @Override
    protected KunaiException doInBackground(Object... parms) {
        try {
            RecordSyncRepository repository = new RecordSyncRepository(getContext());
            // ALL selects every group or every listed type; any other value targets that one type
            // only.
            AppType moduleType = LaunchHelper.getModuleTypeOf(fragment.moduleKey);
            // menu表示時の一括既読
            if (fragment.useAppMenu) {
                // 通知グループ情報をベースに処理
                if (!KunaiCommonUtil.isCollectionEmpty(fragment.notificationGroups)) {
                    // 全て処理の場合
                    if (moduleType == AppType.ALL) {
                        // Each group's title is its key and decides its type, so WORKFLOW groups
                        // are skipped one by one.
                        for (AppInfo app : (List<AppInfo>) fragment.notificationGroups) {
                            String appKey = app.getTitle();
                            AppType type = LaunchHelper.getModuleTypeOf(appKey);
                            // ワークフローは除外する
                            if (type != AppType.WORKFLOW) {
                                // タイプ、Keyを渡して、一括既読を実行する
                                repository.deleteAllByKey(type, appKey);
                                moduleMap.put(type, appKey);
                            }
                        }
                    } else {
                        // 全て以外の場合
                        String appKey = fragment.moduleKey;
                        AppType type = moduleType;
                        if (moduleType != AppType.WORKFLOW) {
                            // タイプ、Keyを渡して、一括既読を実行する
                            repository.deleteAllByKey(type, appKey);
                            moduleMap.put(type, appKey);
                        }
                    }
                }
            } else {
                // 一括既読対象となるタイプ情報
                AppType[] moduleTypes = null;

                // メニュー非表示時の一括既読
                if (moduleType == AppType.ALL) {
                    // 全て処理の場合
                    moduleTypes = new AppType[] {
                            AppType.SCHEDULE, AppType.MAIL, AppType.MESSAGE, AppType.BULLETIN, AppType.CUSTOMAPP,
                            AppType.SPACE
                    };
                } else {
                    // ワークフローは除外する
                    if (moduleType != AppType.WORKFLOW) {
                        moduleTypes = new AppType[] {
                            moduleType
                        };
                    }
                }

                // moduleTypes stays null only for WORKFLOW, so in that case nothing is deleted and
                // the map stays empty.
                if (moduleTypes != null) {
                    // 一括既読処理
                    for (AppType type : moduleTypes) {
                        // タイプ、prefixを渡して、一括既読を実行する
                        repository.deleteAllByKey(type, type.getPrefix());
                        moduleMap.put(type, type.getPrefix());
                    }
                }
            }
        } catch (KunaiException e) {
            // The first failure ends the work and is returned. Entries put before it remain in
            // moduleMap, but ReconcileTask is started only on success.
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is the KunaiException or null returned by doInBackground.
        handleResult((KunaiException) result);
    }
}
