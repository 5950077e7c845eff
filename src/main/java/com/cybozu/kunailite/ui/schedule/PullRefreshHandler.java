/*
 * Pull-to-refresh handler for SchedulePageFragment. A pull is accepted only when DownloadQueue has
 * no tasks and the current page reports isAtTop. An accepted pull records a ScheduleListSync usage
 * entry, then starts a ScheduleRefreshTask whose start listener is an ActionCallback on the same
 * fragment.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.prefs.ScheduleListUsageLogger;
import com.cybozu.kunailite.schedule.task.ScheduleRefreshTask;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class PullRefreshHandler implements PtrHandler {
    final SchedulePageFragment owner;

    PullRefreshHandler(SchedulePageFragment schedulePageFragment) {
        this.owner = schedulePageFragment;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        if (!DownloadQueue.getInstance().isTasksEmpty() || !this.owner.pagerAdapter.getCurrentPage().isAtTop()) {
            return false;
        }
        return true;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        ScheduleListUsageLogger.getInstance().record("ScheduleListSync", "", this.owner.getActivity());
        ScheduleRefreshTask syncTask = new ScheduleRefreshTask(this.owner.getActivity());
        syncTask.setStartListener(new ActionCallback(this.owner));
        syncTask.execute();
    }
}
