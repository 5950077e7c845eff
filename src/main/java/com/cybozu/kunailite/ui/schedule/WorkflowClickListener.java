/*
 * Records a WorkflowNotification usage entry, then adds a NotificationListFragment for the owner's
 * appsModuleId to R.id.container. The owner is hidden and the change is put on the back stack, so
 * Back returns to it. commit throws IllegalStateException if the activity state has already been
 * saved.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.prefs.WorkflowUsageLogger;

class WorkflowClickListener implements View.OnClickListener {
    final WorkflowListFragment owner;

    WorkflowClickListener(WorkflowListFragment workflowListFragment) {
        this.owner = workflowListFragment;
    }

    @Override
    public void onClick(View v) {
        WorkflowUsageLogger.getInstance().record("WorkflowNotification", "", this.owner.getActivity());
        NotificationListFragment linkfrag = NotificationListFragment.newInstance(this.owner.appsModuleId);
        FragmentTransaction ft = this.owner.getFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        ft.hide(this.owner);
        ft.add(R.id.container, linkfrag);
        ft.commit();
    }
}
