/*
 * Builds a mail folder row or a drawer account row by inflating a layout and adding it as a child
 * of this LinearLayout. bindFolder fills in the folder name, picks an icon from the folder type
 * and shows a marker for sync targets. bindDrawerFolder shows an account name with a checked or
 * unchecked mark. Both tag the inflated view and this layout with the bound object and attach the
 * given click listener, so the listener can read the folder or account back from the clicked
 * view's tag.
 */
package com.cybozu.kunailite.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.mail.model.Folder;
import com.cybozu.kunailite.mail.model.MailAccount;
import com.cybozu.kunailite.mail.util.MailUtils;

public class MailFolderItem extends LinearLayout {
	
	private final Context context;
	
	public MailFolderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public MailFolderItem(Context context) {
		this(context, null);
	}
	
    /**
     * Indexed by folder type: types 1 to 4 use the icon at the same index, type 5 uses index 0,
     * and any other type keeps the layout's own image.
     */
    private final int[] folderIcons = new int[]{
        R.drawable.common_folder,
        R.drawable.common_inbox,
        R.drawable.common_sentitems,
        R.drawable.common_draft,
        R.drawable.common_trash
    };
		
	/**
	 * noMargin chooses which layout is inflated, and equalPadding sets the bottom padding equal to
	 * the top padding; each call adds one more child view.
	 */
	public final void bindFolder(Folder f, Boolean noMargin, Boolean equalPadding, android.view.View.OnClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		LinearLayout leftLayout = null;
		RelativeLayout layout = null;
		TextView textView = null;
		ImageView leftImageView = null;
		ImageView leftSyncImageView = null;	
		View sep2 = null;
				
		if (noMargin) {
    		view = inflater.inflate(R.layout.mail_folder_list_item_no_margin, null);
		} else {
    		view = inflater.inflate(R.layout.mail_drawer_folder_list_item, null);
		}
		leftLayout = (LinearLayout) view.findViewById(R.id.mail_folder_list_item_layout);
		layout = (RelativeLayout) view.findViewById(R.id.mail_folder_list_item);
		textView = (TextView) view.findViewById(R.id.mail_folder_item);
		leftImageView = (ImageView) view.findViewById(R.id.mail_folder_leftimage);
		leftSyncImageView = (ImageView) view.findViewById(R.id.mail_folder_left_sync_image);
		sep2 = view.findViewById(R.id.mail_folder_sep2);
		
		if (equalPadding) {
			leftLayout.setPadding(leftLayout.getPaddingLeft(), leftLayout.getPaddingTop(), leftLayout.getPaddingRight(), leftLayout.getPaddingTop());
		}
		sep2.setVisibility(View.VISIBLE);
		textView.setText(MailUtils.getFolderName(context, f));
		switch (f.getType()) {
		    case 1:
		    	leftImageView.setImageResource(folderIcons[1]);
		        break;
		    case 2:
		    	leftImageView.setImageResource(folderIcons[2]);
		    	break;
		    case 3:
		    	leftImageView.setImageResource(folderIcons[3]);
		    	break;
		    case 4:
		    	leftImageView.setImageResource(folderIcons[4]);
		    	break;
		    // Type 5 sets the generic folder icon and then falls through to default, which only
		    // breaks.
		    case 5:
		    	leftImageView.setImageResource(folderIcons[0]);
		    default:
		        break;
		}
		
		if (f.isSyncTarget()) {
			leftSyncImageView.setVisibility(View.VISIBLE);
			leftSyncImageView.setImageResource(R.drawable.common_status_synctarget);
    	} else {
    		leftSyncImageView.setVisibility(View.GONE);
    	}
		
		leftImageView.setTag(f);
		leftImageView.setClickable(true);
		addView(view);

		view.setTag(f);
		leftImageView.setTag(f);
		leftImageView.setOnClickListener(listener);
		
        layout.setTag(f);
        // The row-wide listener is attached only for the default layout; in the no-margin variant
        // only the icon reacts to clicks.
        if (!noMargin) {
        	layout.setOnClickListener(listener);
        }
		setTag(f);
	}

	public final void bindDrawerFolder(MailAccount f, boolean noMargin,
			android.view.View.OnClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		
		view = inflater.inflate(R.layout.mail_drawer_folder_list_item, null);
		TextView textView = (TextView) view.findViewById(R.id.mail_folder_item);
		ImageView leftImageView = (ImageView) view.findViewById(R.id.mail_folder_leftimage);
		
		textView.setText(f.getName());
		
		// The check mark reflects whether the account is selected.
		if (f.isSelected()) {
			leftImageView.setImageResource(R.drawable.drawer_check);
		} else {
			leftImageView.setImageResource(R.drawable.drawer_remove_check);
		}

		LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.mail_folder_list_item_layout);
		// With noMargin the bottom padding becomes 2 pixels, while left, top and right keep the
		// layout's values.
		if (noMargin) {
			leftLayout.setPadding(leftLayout.getPaddingLeft(), leftLayout.getPaddingTop(), leftLayout.getPaddingRight(), 2);
		}
		
		addView(view);

		// Unlike bindFolder, the listener goes on the whole inflated row, whose tag is the
		// MailAccount.
		view.setTag(f);
		view.setOnClickListener(listener);
		
		setTag(f);
		
	}

}
