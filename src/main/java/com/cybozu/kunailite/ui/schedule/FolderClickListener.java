/*
 * Switches the workflow list to the tapped folder. It logs usage, stores the folder index, updates
 * the folder title item, rebuilds the menu and reloads the list with that folder's status.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import com.cybozu.kunailite.prefs.WorkflowUsageLogger;

class FolderClickListener implements View.OnClickListener {
    private final int position;
    private final FolderAdapter owner;

    FolderClickListener(FolderAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Tapping the folder already shown does nothing, so nothing is logged or reloaded.
        if (position != owner.owner.folderIndex) {
            // falls through: each folder also logs every folder after it
            switch (position) {
                // Example: position 1 records Inbox, Sent and Urgent, while position 3 records
                // only Urgent. Any position above 3 records nothing.
                case 0:
                    WorkflowUsageLogger.getInstance().record("WorkflowUnprocessedDisplay", "", owner.owner.getActivity());
                case 1:
                    WorkflowUsageLogger.getInstance().record("WorkflowInboxDisplay", "", owner.owner.getActivity());
                case 2:
                    WorkflowUsageLogger.getInstance().record("WorkflowSentDisplay", "", owner.owner.getActivity());
                case 3:
                    WorkflowUsageLogger.getInstance().record("WorkflowUrgentDisplay", "", owner.owner.getActivity());
            }
            // folderIndex must be updated first, because loadWorkflows below reads FOLDER_STATUSES
            // at folderIndex.
            owner.owner.folderIndex = position;
            // position indexes FOLDER_TITLES, so it must be below that array's length.
            owner.owner.setItemText(owner.owner.folderItem, owner.owner.getString(WorkflowListFragment.FOLDER_TITLES[position]));
            owner.owner.refreshMenu();
            owner.owner.loadWorkflows(WorkflowListFragment.FOLDER_STATUSES[owner.owner.folderIndex]);
        }
    }
}
