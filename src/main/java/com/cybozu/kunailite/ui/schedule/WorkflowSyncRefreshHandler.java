/*
 * Controls pull-to-refresh on the workflow list. A pull is allowed only when the download queue is
 * idle and the list is at its top; a refresh logs the action and then starts a
 * WorkflowSyncProvider.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.prefs.WorkflowUsageLogger;
import com.cybozu.kunailite.sync.scheduler.WorkflowSyncProvider;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class WorkflowSyncRefreshHandler implements PtrHandler {
    final ListView listView;
    final WorkflowListFragment fragment;

    WorkflowSyncRefreshHandler(WorkflowListFragment fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
        // canScrollVertically(-1) is false only when the list cannot scroll further up, meaning
        // its first row is showing.
        return DownloadQueue.getInstance().isTasksEmpty() && !this.listView.canScrollVertically(-1);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        WorkflowUsageLogger.getInstance().record("WorkflowSync", "", this.fragment.getActivity());
        FragmentActivity activity = this.fragment.getActivity();
        WorkflowSyncProvider workflowSyncProvider = new WorkflowSyncProvider(activity);
        // The ReloadCallback holding the fragment is set as the start listener before execute is
        // called.
        workflowSyncProvider.setStartListener(new ReloadCallback(this.fragment));
        workflowSyncProvider.execute();
    }
}
