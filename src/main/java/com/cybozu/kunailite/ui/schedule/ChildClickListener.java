/*
 * Handles taps on rows of the pending list: the tapped child's TaskPair is stored on the fragment
 * and opened for editing, but only when its TransferTask exists and is valid.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.ExpandableListView;

import com.cybozu.kunailite.common.bean.TaskPair;
import com.cybozu.kunailite.common.bean.TransferTask;

/**
 * Listener for child clicks of the pending expandable list view.
 */
class ChildClickListener implements ExpandableListView.OnChildClickListener {
  final PendingListFragment outer;

  ChildClickListener(PendingListFragment fragment) {
    outer = fragment;
  }

  @Override
  public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    TaskPair task = outer.pendingAdapter.getChild(groupPosition, childPosition).getPendingBean();
    TransferTask taskGroup = task.getTask();
    if (taskGroup != null && taskGroup.isValid()) {
      outer.pendingEntry = task;
      outer.editEntry(task);
    }
    // Returning false reports the click as not consumed.
    return false;
  }
}
