/*
 * Adapter over the owning fragment's workflowItems; a null or empty list shows no rows. A row is
 * inflated once, and its WorkflowViewHolder is kept as a tag. On every bind the holder gets the
 * petition and the status for the fragment's current folderIndex, so a change of folder changes
 * how the same petitions are shown.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.workflow.model.Petition;

final class WorkflowListAdapter extends BaseAdapter {
    final WorkflowListFragment owner;

    WorkflowListAdapter(WorkflowListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public int getCount() {
        return KunaiCommonUtil.isCollectionEmpty(owner.workflowItems) ? 0 : owner.workflowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return owner.workflowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = owner.getLayoutInflater().inflate(R.layout.workflow_list_item, parent, false);
            WorkflowViewHolder holder = new WorkflowViewHolder(owner);
            holder.findViews(convertView);
            // The holder is stored under the layout's resource id as the tag key, and getView
            // reads it back with the same key.
            convertView.setTag(R.layout.workflow_list_item, holder);
        }

        ((WorkflowViewHolder)convertView.getTag(R.layout.workflow_list_item)).bind((Petition)this.owner.workflowItems.get(position), WorkflowListFragment.FOLDER_STATUSES[owner.folderIndex]);
        return convertView;
    }
}
