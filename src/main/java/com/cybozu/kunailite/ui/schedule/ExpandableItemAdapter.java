/*
 * Adapter for PendingListFragment's expandable list: each ItemHolder in groups is a header, and
 * its items are the PendingItem rows under it. Views are reused by storing a holder on each view
 * under its layout id, so inflation and view lookup happen once per view. Every group is expanded
 * as soon as its header is drawn, so the list shows all rows under their headers.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.List;

class ExpandableItemAdapter extends BaseExpandableListAdapter {
    final PendingListFragment outer;
    private List<ItemHolder> groups;

    public ExpandableItemAdapter(final PendingListFragment outer, final List<ItemHolder> groups) {
        super();
        this.outer = outer;
        this.groups = groups;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View view, final ViewGroup parent) {
        // A recycled view already carries its holder; only new views are inflated and bound.
        if (view == null) {
            view = this.outer.getLayoutInflater().inflate(R.layout.pending_item, parent, false);
            PendingItemViewHolder holder = new PendingItemViewHolder(outer);
            holder.bindViews(view);
            view.setTag(R.layout.pending_item, holder);
        }
        ((PendingItemViewHolder) view.getTag(R.layout.pending_item)).bindItem(getChild(groupPosition, childPosition));
        return view;
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // Null or empty groups give zero children; otherwise groupPosition must be within the
        // list.
        if (!KunaiCommonUtil.isCollectionEmpty(this.groups)) {
            final ItemHolder child = this.groups.get(groupPosition);
            if (!KunaiCommonUtil.isCollectionEmpty(child.getItems())) {
                return child.getItems().size();
            }
        }
        return 0;
    }

    @Override
    public int getGroupCount() {
        if (!KunaiCommonUtil.isCollectionEmpty(this.groups)) {
            return this.groups.size();
        }
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View view, final ViewGroup parent) {
        if (view == null) {
            view = this.outer.getLayoutInflater().inflate(R.layout.common_list_item_header, parent, false);
            GroupHeaderHolder headerHolder = new GroupHeaderHolder(this.outer);
            headerHolder.bind(view);
            view.setTag(R.layout.common_list_item_header, headerHolder);
        }
        ((GroupHeaderHolder) view.getTag(R.layout.common_list_item_header)).setTitle(this.getGroup(groupPosition).getTitle());
        // The header view is disabled, and its group is expanded each time the header is drawn, so
        // a group is opened whenever its header is shown.
        view.setVisibility(View.VISIBLE);
        view.setEnabled(false);
        outer.pendingList.expandGroup(groupPosition);
        return view;
    }

    @Override
    public PendingItem getChild(final int groupPosition, final int childPosition) {
        // Returns null when there are no groups or the group has no items; within a non-empty
        // group, an out-of-range childPosition makes List.get throw.
        if (!KunaiCommonUtil.isCollectionEmpty(this.groups)) {
            final ItemHolder child = this.groups.get(groupPosition);
            if (!KunaiCommonUtil.isCollectionEmpty(child.getItems())) {
                return (PendingItem) child.getItems().get(childPosition);
            }
        }
        return null;
    }

    @Override
    public ItemHolder getGroup(final int groupPosition) {
        if (!KunaiCommonUtil.isCollectionEmpty(this.groups)) {
            return (ItemHolder) this.groups.get(groupPosition);
        }
        return null;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Child ids are their positions within the group, and group ids are their positions in
        // groups.
        return childPosition;
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }
}
