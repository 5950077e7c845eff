package com.cybozu.kunailite.common.ui.tabmenu;

/**
 * One cell of a tab menu: an icon and a label.
 */
public class TabMenuItem {

	private final int iconRes;
	private final int textRes;

	public TabMenuItem(int iconRes, int textRes) {
		this.iconRes = iconRes;
		this.textRes = textRes;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getTextRes() {
		return textRes;
	}
}
