package com.cybozu.kunailite.ui.tab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.sync2.ModuleSyncer;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab bar of the older main screen: one tab per visible module with a link, in menu order,
 * titled with its unread count. A tapped tab is handed to the callback.
 */
public final class TabManager implements View.OnClickListener {
	private final ViewGroup tabContent;
	private TabCallback callback;

	private TabManager(ViewGroup tabContent) {
		this.tabContent = tabContent;
	}

	public static TabManager create(ViewGroup tabContent) {
		return new TabManager(tabContent);
	}

	public void setCallback(TabCallback callback) {
		this.callback = callback;
	}

	private static List<ModuleInfo> loadTabs(Context context) throws KunaiException {
		List<ModuleInfo> tabs = new ArrayList<ModuleInfo>();
		for (Object item : new ModuleSyncer(context).loadModules(context)) {
			ModuleInfo module = (ModuleInfo) item;
			if (module.isVisible() && module.getUrl() != null) {
				tabs.add(module);
			}
		}
		return tabs;
	}

	public void initTabs(Context context) throws KunaiException {
		this.tabContent.removeAllViews();
		for (ModuleInfo module : loadTabs(context)) {
			TextView tab = new TextView(context);
			tab.setTag(module);
			tab.setOnClickListener(this);
			this.tabContent.addView(tab);
		}
		updateTabs(context);
	}

	public void updateTabs(Context context) {
		for (int i = 0; i < this.tabContent.getChildCount(); i++) {
			TextView tab = (TextView) this.tabContent.getChildAt(i);
			ModuleInfo module = (ModuleInfo) tab.getTag();
			int count = module.getBadgeCount(context);
			String title = module.getTitle(context);
			tab.setText(count > 0 ? title + " (" + count + ")" : title);
		}
	}

	/**
	 * Marks the module's tab as selected and opens the module.
	 */
	public void openTab(Context context, ModuleInfo info) {
		for (int i = 0; i < this.tabContent.getChildCount(); i++) {
			View tab = this.tabContent.getChildAt(i);
			tab.setSelected(((ModuleInfo) tab.getTag()).getUrl().equalsIgnoreCase(info.getUrl()));
		}
		this.callback.onLinkClick(info);
	}

	/**
	 * Whether a tab opens the link's destination; false when the modules can't be read.
	 */
	public static boolean hasTab(Context context, ModuleInfo info) {
		try {
			for (ModuleInfo module : loadTabs(context)) {
				if (module.getUrl().equalsIgnoreCase(info.getUrl())) {
					return true;
				}
			}
		} catch (KunaiException e) {
			Logger.warning(e);
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		openTab(view.getContext(), (ModuleInfo) view.getTag());
	}
}
