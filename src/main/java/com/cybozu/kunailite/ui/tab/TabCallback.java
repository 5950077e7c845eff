package com.cybozu.kunailite.ui.tab;

import com.cybozu.kunailite.base.model.ModuleInfo;

/**
 * What the tab bar's screen does for its TabManager: refresh after a sync, open a tapped tab's
 * module and reload the page shown.
 */
public interface TabCallback {
	void refreshContent();

	void onLinkClick(ModuleInfo info);

	void reloadFragment();
}
