/*
 * Backs a list with two lists from MessageListFragment. The rows from messageList come first, then
 * one fixed row, then the rows from folderList. Every row reuses one inflated layout, and its
 * MessageListItemHolder picks from the position which section of that layout to show.
 */
package com.cybozu.kunailite.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybozu.kunailite.R;

class MessageListAdapter extends BaseAdapter {
    final MessageListFragment owner;

    MessageListAdapter(MessageListFragment messagelistfragmentRef) {
        super();
        owner = messagelistfragmentRef;
    }

    public int getCount() {
        // The total is messageList + folderList + 1. For example, sizes 3 and 5 give 9 rows, with
        // the fixed row at position 3.
        final int topSize = owner.folderList.size();
        return owner.messageList.size() + topSize + 1;
    }

    public Object getItem(int position) {
        final int topSize = owner.messageList.size();
        if (position < topSize) {
            return owner.messageList.get(position);
        } else if (position == topSize) {
            // The fixed row that separates the two lists has no backing item, so it returns null.
            return null;
        } else if (position > topSize && position <= owner.folderList.size() + topSize) {
            // Positions after the fixed row are shifted down by one into folderList. With
            // messageList size 3, position 4 maps to index 0.
            return owner.folderList.get(position - topSize - 1);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = owner.getLayoutInflater().inflate(
                    R.layout.message_list_item, parent, false);
            MessageListItemHolder holder = new MessageListItemHolder(owner);
            holder.bindViews(convertView);
            // The holder is stored as a tag keyed by the layout id, so a recycled view brings back
            // its bound child views and skips another round of lookups.
            convertView.setTag(R.layout.message_list_item, holder);
        }
        MessageListItemHolder holder = (MessageListItemHolder) convertView
                .getTag(R.layout.message_list_item);
        holder.bindItem(position);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the fixed row at index messageList.size() is disabled. areAllItemsEnabled returns
        // false to match this.
        return position == owner.messageList.size() ? false
                : true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
