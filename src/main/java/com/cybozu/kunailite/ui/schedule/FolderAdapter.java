/*
 * Shows one row per workflow folder title. Each row gets a click listener that switches the owning
 * fragment to that folder.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybozu.kunailite.R;

/**
 * Lists the workflow folders, one row per FOLDER_TITLES entry. Row id equals position.
 */
final class FolderAdapter extends OverflowMenuAdapter {
    final WorkflowListFragment owner;

    FolderAdapter(WorkflowListFragment owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    public int getCount() {
        return WorkflowListFragment.FOLDER_TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        return WorkflowListFragment.FOLDER_TITLES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Inflates only when there is no recycled row. The name TextView is kept as the view's
        // tag, so later binds skip findViewById.
        if (v == null) {
            v = owner.getLayoutInflater().inflate(R.layout.wf_folder_item, parent, false);
            v.setTag(v.findViewById(R.id.wf_folder_name));
        }
        // A fresh listener is set on every bind because a recycled row may now stand for another
        // position. FOLDER_TITLES entries are string resource ids, which setText resolves.
        v.setOnClickListener(new FolderClickListener(this, position));
        ((TextView) v.getTag()).setText(WorkflowListFragment.FOLDER_TITLES[position]);
        return v;
    }
}
