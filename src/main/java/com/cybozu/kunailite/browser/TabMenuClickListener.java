/*
 * Acts on a tap in the comment input's tab menu, telling the items apart by their label resource.
 */
package com.cybozu.kunailite.browser;

import android.view.View;
import android.widget.AdapterView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.ui.tabmenu.TabMenuItem;

/**
 * The comment input's menu: attach a file, send the comment, or cancel.
 */
class TabMenuClickListener implements AdapterView.OnItemClickListener {

	private final BrowseActivity activity;

	TabMenuClickListener(BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TabMenuItem item = (TabMenuItem) activity.tabMenuItems.get(position);
		if (item.getTextRes() == R.string.browser_tab_menu_attach) {
			BrowseActivity.openFileExplorer(activity);
		} else if (item.getTextRes() == R.string.browser_tab_menu_send) {
			// The send thread gets the form parameters, the current text and the attachment list.
			// The input area is hidden as soon as the thread starts, without waiting for the post;
			// any other item only hides it.
			new SendCommentTask(activity, activity.formParams, activity.inputText.getText().toString(),
					activity.attachments).start();
			activity.hideInputArea();
		} else {
			activity.hideInputArea();
		}
	}
}
