/*
 * Listener that runSync installs on the operation, republishing each item it receives through the
 * owning ModuleSyncTask.
 */
package com.cybozu.kunailite.common.async;

import com.cybozu.kunailite.common.bean.ItemQuery;
import com.cybozu.kunailite.common.event.BeanCallback;

class ProgressForwarder implements BeanCallback {
    final ModuleSyncTask owner;

    ProgressForwarder(ModuleSyncTask moduleSyncTask) {
        this.owner = moduleSyncTask;
    }

    @Override
    public void onBean(ItemQuery item) {
        this.owner.forwardProgress(item);
    }
}
