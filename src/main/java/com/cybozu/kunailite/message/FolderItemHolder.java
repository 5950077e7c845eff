package com.cybozu.kunailite.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.CommentInfo;

/**
 * Holds one folder row's views, so each bind reuses them instead of looking them up again.
 */
final class FolderItemHolder {
    private RelativeLayout folderRow;
    private TextView folderName;
    //Display message_drawer_folder_list_item's sync image
    private ImageView syncIcon;
    //Display the folder's icon
    private ImageView folderIcon;
    //The MessageListFragment that owns this item
    final MessageListFragment owner;

    /**
     * Constructer
     * @param owner is Fragment for message list
     */
    FolderItemHolder(MessageListFragment owner) {
        // The owner supplies displayFolders, which is read at bind time rather than copied.
        this.owner = owner;
    }

    /**
     * Connect the widget ID to this holder
     * @param view is the visual control for the folder list items
     */
    public void bindViews(View view) {
        folderRow = (RelativeLayout) view.findViewById(R.id.ms_folder_list_item);
        folderName = (TextView) view.findViewById(R.id.ms_folder_item);
        syncIcon = (ImageView) view.findViewById(R.id.ms_folder_left_sync_image);
        folderIcon = (ImageView) view.findViewById(R.id.ms_folder_leftimage);
    }

    /**
     * Set the values on the controls for folder list items
     * @param position is the list's position of folder which would be set its value at the current loop
     * @param clickListener the listener would be invoked on clicked items
     */
    public void bind(int position, View.OnClickListener clickListener) {
        // position must be a valid index into owner.displayFolders, and that entry must be a
        // CommentInfo.
        CommentInfo folder = (CommentInfo) owner.displayFolders.get(position);

        folderName.setText(folder.getName());

        // show or hide sync image
        KunaiCommonUtil.setVisibleOrGone(syncIcon, folder.isSyncEnabled());

        //Set the image for the folder icon and
        // it will be taken from CommentInfo.getType()
        KunaiCommonUtil.setFolderIcon(folderIcon, folder.getType());

        //Set the item click listener for folder row
        folderRow.setTag(folder);
        // The row and the icon share one listener and both carry the folder as their tag. A
        // recycled row gets the new folder on every bind.
        folderRow.setOnClickListener(clickListener);

        //Set the icon click listener on folder icon
        folderIcon.setTag(folder);
        folderIcon.setOnClickListener(clickListener);
    }
}
