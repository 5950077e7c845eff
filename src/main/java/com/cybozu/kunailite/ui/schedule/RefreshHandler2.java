/*
 * Pull-to-refresh handler for a NotificationListFragment. A pull is allowed only when the download
 * queue has no tasks and the list is scrolled to its top; starting it logs usage and syncs
 * everything.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.prefs.NotificationUsageLogger;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class RefreshHandler2 implements PtrHandler {
    final NotificationListFragment owner;

    RefreshHandler2(NotificationListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // canScrollVertically(-1) is false once the list cannot scroll up any further, that is, at
        // its top.
        return DownloadQueue.getInstance().isTasksEmpty() && !this.owner.notificationList.canScrollVertically(-1);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        NotificationUsageLogger.getInstance().record("NotificationUsageSync", "", this.owner.getActivity());
        this.owner.syncAll(this.owner.getActivity());
    }
}
