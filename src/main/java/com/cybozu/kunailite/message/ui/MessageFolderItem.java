/*
 * Builds one folder row inside this LinearLayout. bindFolder inflates one of two row layouts and
 * fills in the folder name, an icon chosen by folder type, and a sync marker. It then adds the row
 * as a child and sends clicks on the row, its select area and its icon to a single listener. The
 * only state is the context and a fixed icon table indexed by folder type.
 */
package com.cybozu.kunailite.message.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.message.bean.CommentInfo;

public class MessageFolderItem
							extends LinearLayout
{
	
	private final Context context;
	/**
	 * Types 1 to 4 read the entry at their own index, so the order of this table has to stay in
	 * step with the switch in bindFolder.
	 */
	private final int[] folderIcons = new int[] {
		R.drawable.common_folder,  R.drawable.common_inbox,       R.drawable.common_sentitems,
		R.drawable.common_draft,       R.drawable.common_trash
	};
	
	
	
	
	public MessageFolderItem(Context context)
	{
		this(context, null);
	}
	
	public MessageFolderItem(Context context, AttributeSet attr)
	{
		super(context, attr);
		
		this.context = context;
	}
	
	/**
	 * Each call inflates and adds another row, so calling it twice on one item stacks two rows,
	 * and the item's tag ends up as the last folder bound.
	 */
	public final void bindFolder(CommentInfo folder, boolean useLowerLayout, boolean addHeader, OnClickListener onClickListener)
	{
		
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View drawerItem;
		LinearLayout layoutRoot;
		
		if (useLowerLayout) {
			
			drawerItem = inflater.inflate(R.layout.message_folder_list_item_no_margin, null);
			layoutRoot = (LinearLayout)drawerItem.findViewById(R.id.message_folder_list_item_layout);
		} else {
			
			drawerItem = inflater.inflate(R.layout.message_drawer_folder_list_item, null);
			layoutRoot = (LinearLayout)drawerItem.findViewById(R.id.message_folder_list_item_layout);
		}
		
		RelativeLayout selectView = (RelativeLayout)drawerItem.findViewById(R.id.ms_folder_list_item);
		TextView folderName = (TextView)drawerItem.findViewById(R.id.ms_folder_item);
		ImageView folderImage = (ImageView)drawerItem.findViewById(R.id.ms_folder_leftimage);
		ImageView syncImage = (ImageView)drawerItem.findViewById(R.id.ms_folder_left_sync_image);
		View selectIndicator = drawerItem.findViewById(R.id.ms_folder_sep2);
		
		
		if (addHeader) {
			// Keeps the left, top and right padding, and makes the bottom padding equal to the top
			// padding.
			layoutRoot.setPadding(layoutRoot.getPaddingLeft(), layoutRoot.getPaddingTop(), layoutRoot.getPaddingRight(), layoutRoot.getPaddingTop());
		}
		
		
		selectIndicator.setVisibility(View.VISIBLE);
		
		
		folderName.setText(folder.getName());
		// folder type 5 uses the plain folder icon at index 0
		switch (folder.getType()) {
			case 1:
				folderImage.setImageResource(folderIcons[1]);
				break;
			case 2:
				folderImage.setImageResource(folderIcons[2]);
				break;
			case 3:
				folderImage.setImageResource(folderIcons[3]);
				break;
			case 4:
				folderImage.setImageResource(folderIcons[4]);
				break;
			case 5:
				folderImage.setImageResource(folderIcons[0]);
				break;
		}
		
		if (folder.isSyncEnabled()) {
			
			syncImage.setVisibility(View.VISIBLE);
			syncImage.setImageResource(R.drawable.common_status_synctarget);
		} else {
			
			syncImage.setVisibility(View.GONE);
		}
		
		
		folderImage.setTag(folder);
		folderImage.setClickable(true);
		selectView.setClickable(true);
		
		
		addView(drawerItem);
		
		
		// The same folder is the tag on the row, the select area, the icon and the item itself, so
		// one listener can recover the folder whichever of these views was clicked.
		drawerItem.setTag(folder);
		drawerItem.setOnClickListener(onClickListener);
		selectView.setTag(folder);
		selectView.setOnClickListener(onClickListener);
		folderImage.setTag(folder);
		folderImage.setOnClickListener(onClickListener);
		this.setTag(folder);
	}
}
