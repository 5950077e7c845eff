package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import androidx.fragment.app.n0;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.prefs.WorkflowUsageLogger;

class WorkflowClickListener implements View.OnClickListener {
    final WorkflowListFragment owner;

    WorkflowClickListener(WorkflowListFragment workflowListFragment) {
        this.owner = workflowListFragment;
    }

    @Override
    public void onClick(View v) {
        // Logs the tap, then opens the notification list for the owner's module id.
        WorkflowUsageLogger.getInstance().logEvent("WorkflowNotification", "", this.owner.f());
        NotificationListFragment linkfrag = NotificationListFragment.newInstance(this.owner.appsModuleId);
        n0 ft = this.owner.o().a();
        ft.a((String) null);
        ft.b(this.owner);
        ft.a(R.id.container, linkfrag);
        ft.a();
    }
}
