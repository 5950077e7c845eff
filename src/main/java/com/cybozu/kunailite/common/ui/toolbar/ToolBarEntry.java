package com.cybozu.kunailite.common.ui.toolbar;

import com.cybozu.kunailite.ui.toolbar.MenuEntry;

/**
 * One cell of a tool bar: its icon (a drawable or an address), an unread count and whether it
 * can be tapped. An entry made without arguments is an empty cell.
 */
public class ToolBarEntry extends MenuEntry {

	private int count;

	public ToolBarEntry() {
	}

	public ToolBarEntry(int imageRes, int count, boolean enabled) {
		setImageRes(imageRes);
		setEnabled(enabled);
		this.count = count;
	}

	public ToolBarEntry(String iconUrl, int count, boolean enabled) {
		setIconUrl(iconUrl);
		setEnabled(enabled);
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}
