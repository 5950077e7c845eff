/*
 * Maps a tap on the page's tool bar to an action. Cell 0 is fixed, and cell n shows
 * toolBarItems[n-1], so positions run one ahead of list indices.
 */
package com.cybozu.kunailite.browser;

import android.view.View;
import android.widget.AdapterView;

import com.cybozu.kunailite.menu.BalloonMenuClickListener;
import com.cybozu.kunailite.menu.BalloonMenuItem;
import com.cybozu.kunailite.menu.MenuType;
import com.cybozu.kunailite.menu.ToolBarItem;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;

import java.util.List;

/**
 * The page's tool bar: the first cell goes to the app's main screen, a link item opens its page
 * and a balloon item shows its entries in a popup.
 */
class ToolBarClickListener implements AdapterView.OnItemClickListener {

	private final BrowseActivity activity;

	ToolBarClickListener(BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			BrowseActivity.launchScreen(activity);
			return;
		}
		// A position equal to the size is still valid. With 3 items, positions 1 to 3 map to
		// indices 0 to 2, and position 4 or more is ignored.
		if (position > activity.toolBarItems.size()) {
			return;
		}
		ToolBarItem item = (ToolBarItem) activity.toolBarItems.get(position - 1);
		// Items with no type, or marked disabled, ignore the tap.
		if (item.getType() == null || item.isDisabled()) {
			return;
		}
		if (item.getType() == MenuType.BalloonMenu) {
			List balloonItems = item.getBalloonItems();
			if (balloonItems == null) {
				return;
			}
			// Each balloon entry becomes an icon row. Its listener gets the tool bar item, the web
			// view, the activity and the entry itself, and the rows are handed to
			// applyToolBarItems.
			MenuEntry[] entries = new MenuEntry[balloonItems.size()];
			for (int i = 0; i < entries.length; i++) {
				BalloonMenuItem balloonItem = (BalloonMenuItem) balloonItems.get(i);
				entries[i] = new IconMenuItem(balloonItem.getIconType().getIconRes(),
						new BalloonMenuClickListener(item, activity.remoteWebView, activity, balloonItem),
						balloonItem.getLabel());
			}
			BrowseActivity.applyToolBarItems(activity, entries);
		} else {
			// Any other type is treated as a link: its address goes through resolveUrl and is
			// posted for loading.
			BrowseActivity.postLoadUrl(activity, activity.resolveUrl(item.getUrl()));
		}
	}
}
