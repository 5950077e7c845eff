/*
 * Shows the owner's items3 list as rows of SyncRowModel using the sync_history_item layout. A
 * SyncHistoryViewHolder is created once for each inflated row and rebound on every getView call.
 * The adapter holds no data of its own, so changes to items3 appear once the list redraws.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybozu.kunailite.R;

class SyncHistoryAdapter extends BaseAdapter
{
    final SyncHistoryListFragment owner;

    SyncHistoryAdapter(SyncHistoryListFragment owner, ShowPrimaryClickListener showPrimary)
    {
        super();
        this.owner = owner;
    }

    @Override
    public int getCount()
    {
        // Reads owner.items3 directly, so that list must be non-null whenever the view asks for
        // rows.
        return owner.items3.size();
    }

    @Override
    public Object getItem(int position)
    {
        // A position equal to the size, one past the last row, returns null instead of throwing.
        if (position == owner.items3.size())
        {
            return null;
        }
        else
        {
            return owner.items3.get(position);
        }
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rootView = convertView;

        if (rootView == null)
        {
            rootView = owner.getLayoutInflater().inflate(R.layout.sync_history_item, parent, false);

            SyncHistoryViewHolder holder = new SyncHistoryViewHolder(owner);

            holder.initViews(rootView);
            // The layout id also serves as the tag key for the holder; the lookup below uses the
            // same key.
            rootView.setTag(R.layout.sync_history_item, holder);
        }

        SyncHistoryViewHolder holder = (SyncHistoryViewHolder) rootView.getTag(R.layout.sync_history_item);
        SyncRowModel item = (SyncRowModel) owner.items3.get(position);

        holder.bindItem(item);

        return rootView;
    }
}
