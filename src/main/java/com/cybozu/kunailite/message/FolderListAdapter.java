/*
 * Feeds the owning MessageListFragment's displayFolders list to a folder list view, and an empty
 * or missing list counts as zero rows. Each new row view is inflated once and paired with a
 * FolderItemHolder stored as a keyed tag. Recycled rows reuse that holder, and every getView call
 * rebinds it to the current position with the one shared click listener.
 */
package com.cybozu.kunailite.message;

import android.view.View;
import android.view.ViewGroup;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.ui.schedule.OverflowMenuAdapter;

class FolderListAdapter extends OverflowMenuAdapter {
    private final View.OnClickListener clickListener;
    final MessageListFragment owner;

    public  FolderListAdapter(MessageListFragment owner, View.OnClickListener clickListener) {
        super(owner);
        this.owner = owner;
        this.clickListener = clickListener;
    }

    @Override public int getCount() {
        return !KunaiCommonUtil.isCollectionEmpty(owner.displayFolders) ? owner.displayFolders.size() : 0;
    }

    @Override public Object getItem(int position) {
        return !KunaiCommonUtil.isCollectionEmpty(owner.displayFolders) ? owner.displayFolders.get(position) : null;
    }

    /**
     * The position doubles as the ID, so an item's ID changes whenever displayFolders is reordered
     * or resized.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        FolderItemHolder mHolder;

        if (convertView == null) {
            view = owner.getLayoutInflater().inflate(R.layout.message_drawer_folder_list_item, parent, false);
            mHolder = new FolderItemHolder(owner);
            mHolder.bindViews(view);
            // A keyed tag keeps the holder apart from any plain tag, such as the folder that
            // FolderItemHolder.bind sets on its row.
            view.setTag(R.layout.message_drawer_folder_list_item, mHolder);
        } else {
            view = convertView;
        }

        mHolder = (FolderItemHolder) view.getTag(R.layout.message_drawer_folder_list_item);
        mHolder.bind(position, this.clickListener);

        return view;
    }
}
