/*
 * Runs retryPendingConfirmations in the background for each app type and key in the map it is
 * given, such as the one MarkAllReadTask passes after a bulk read.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;

import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 既読対象のmapを反映する処理。 <br>&nbsp;
 */
class ReconcileTask extends ManagedTask {

    /**
     * 既読対象のmap。
     */
    private HashMap reconcileMap = null;

    public ReconcileTask(NotificationListFragment fragment, Activity context, HashMap pReconcileMap) {
        super(context);
        setShowErrorDialog(false);
        setShowDialog(false);
        // The caller's map is kept by reference, not copied.
        reconcileMap = pReconcileMap;

    }

    @Override
    protected KunaiException doInBackground(Object... parms) {
        try {
            // A null or empty map makes the task do nothing and return null.
            if (reconcileMap != null && reconcileMap.size() > 0) {
                RecordSyncRepository repository = new RecordSyncRepository(getContext());

                for (Iterator it = reconcileMap.entrySet().iterator(); it.hasNext();) {
                    Map.Entry m = (Map.Entry) it.next();
                    AppType appType = (AppType) m.getKey();
                    String predix = (String) m.getValue();
                    repository.retryPendingConfirmations(appType, predix);
                }
            }
        } catch (KunaiException e) {
            // A failure on one entry stops the loop, so later entries are not retried.
            return e;
        }
        return null;
    }
}
