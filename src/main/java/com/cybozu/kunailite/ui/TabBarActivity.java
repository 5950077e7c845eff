/*
 * Hosts the tab bar, sync button and content container for its subclasses. setupContent registers
 * a sync listener with the download queue, wires the sync button and builds the tabs through
 * TabManager. Later onStart and onResume calls refresh the tabs. openLink sends a module's URL
 * either to an external browser or, when TabManager reports a tab for the module, to a fragment
 * swapped into the container. Vertical scrolls picked up in dispatchTouchEvent hide or show the
 * tab bar.
 */
package com.cybozu.kunailite.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.event.CompleteListener;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.util.NotificationHelper;
import com.cybozu.kunailite.mail.MailListFragment;
import com.cybozu.kunailite.message.MessageListFragment;
import com.cybozu.kunailite.ui.fragment.AllFragment;
import com.cybozu.kunailite.ui.schedule.BasePendingFragment;
import com.cybozu.kunailite.ui.schedule.BrowserFragment;
import com.cybozu.kunailite.ui.schedule.FavoriteListFragment;
import com.cybozu.kunailite.ui.schedule.NotificationListFragment;
import com.cybozu.kunailite.ui.schedule.SchedulePageFragment;
import com.cybozu.kunailite.ui.schedule.SystemSettingFragment;
import com.cybozu.kunailite.ui.schedule.WorkflowListFragment;
import com.cybozu.kunailite.ui.tab.TabCallback;
import com.cybozu.kunailite.ui.tab.TabManager;

public abstract class TabBarActivity extends SyncProgressBarActivity
		implements GestureDetector.OnGestureListener, View.OnClickListener, TabCallback {
	private TabManager tabManager;
	private View tabBar;
	private TextView syncButton;
	/**
	 * True only between a successful setupContent and the next onStart, which calls initTabs again
	 * and then clears the flag.
	 */
	private boolean initialized;
	private GestureDetector gestureDetector;
	/**
	 * Registered in setupContent and removed in onDestroy, so the queue drops it when the activity
	 * goes away.
	 */
	private CompleteListener syncListener = new SyncStateListener(this);

	@Override
	protected void setupContent(Bundle savedInstanceState) {
		// User settings are loaded into SettingsCache only when androidx.core.app.h.e returns true
		// for the cached login name.
		if (androidx.core.app.h.e((String) SettingsCache.settings.get("login_name"))) {
			SettingsCache.populate(KunaiCommonUtil.loadUserSettings(this));
		}

		this.gestureDetector = new GestureDetector(this, this);

		DownloadQueue.getInstance().addActive(this.syncListener);

		this.setContentView(R.layout.activity_main);
		this.syncButton = (TextView) this.findViewById(R.id.tab_sync);
		this.syncButton.setOnClickListener(this);
		this.tabBar = this.findViewById(R.id.tab_bar);
		this.tabManager = TabManager.create((ViewGroup) this
				.findViewById(R.id.tab_content));
		this.tabManager.setCallback(this);

		// If initTabs throws, initialized stays false, so the next onStart only calls updateTabs
		// rather than retrying initTabs.
		try {
			this.tabManager.initTabs(this);
			this.initialized = true;
		} catch (KunaiException e) {
			Log.w("kunai.error", e.toString(), e);
		}
	}

	@Override
	protected void onStart() {
		if (this.initialized) {
			try {
				this.tabManager.initTabs(this);
			} catch (KunaiException e) {
				Log.w("kunai.error", e.toString(), e);
			}

			this.initialized = false;
		} else {
			this.tabManager.updateTabs(this);
		}

		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		DownloadQueue.getInstance().removeActive(this.syncListener);

		super.onDestroy();
	}

	public final TabManager getTabManager() {
		return this.tabManager;
	}

	@Override
	protected void onResume() {
		this.tabManager.updateTabs(this);
		super.onResume();
	}

	/**
	 * The button is enabled only when the caller reports loaded content and the download queue has
	 * no tasks. Enabled shows the blue sync icon and disabled shows the grey syncing icon.
	 */
	public final void updateSyncButton(boolean loaded) {
		boolean enabled = loaded && DownloadQueue.getInstance().isTasksEmpty();
		if (this.syncButton != null) {
			this.syncButton.setEnabled(enabled);
			int id;
			if (!enabled) {
				id = R.drawable.common_tab_syncing;
				this.syncButton.setTextColor(Color.parseColor("#a3a3a3"));
			} else {
				id = R.drawable.common_tab_sync;
				this.syncButton.setTextColor(Color.parseColor("#4AA8EB"));
			}

			// setCompoundDrawables draws nothing useful without explicit bounds, so the drawable
			// is sized to 20 dp square and placed in the top slot, above the label.
			Drawable drawable = this.getResources().getDrawable(id);
			int paddingInDp = 20;
			int paddingInPixel = KunaiCommonUtil.dpToPx(this, paddingInDp);
			drawable.setBounds(0, 0, paddingInPixel, paddingInPixel);
			this.syncButton
					.setCompoundDrawables((Drawable) null, drawable,
							(Drawable) null, (Drawable) null);
		}
	}

	public final void dispatchAction(ModuleInfo info) {
		this.tabManager.openTab(this, info);
	}

	@Override
	public void onClick(View view) {
		BasePendingFragment currentFragment = getCurrentFragment();
		if (currentFragment == null || !DownloadQueue.getInstance().isTasksEmpty())
			return;
		currentFragment.syncAll(this);
		updateSyncButton(false);
	}

	@Override
	public final void refreshContent() {
		BasePendingFragment currentFragment = getCurrentFragment();
		if (currentFragment != null && !isFinishing()) {
			currentFragment.onReturnToPage();
			updateSyncButton(currentFragment.isAdded());
		}
		NotificationHelper.updateStatusBarNotification(this);
		NotificationHelper.updateSyncStatus(this);

		this.tabManager.updateTabs(this);
	}

	@Override
	public final void onLinkClick(ModuleInfo info) {
		openLink(info, true);
	}

	@Override
	public final void reloadFragment() {
		BasePendingFragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			currentFragment.onReturnToPage();
		}
	}

	public final void openLink(ModuleInfo info, boolean addToBackStack) {
		// The keyboard is hidden before any check, so it closes even when info or its URL turns
		// out to be null.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			view.clearFocus();
		}

		if (info == null) {
			return;
		}

		String destination = info.getUrl();
		if (destination == null) {
			return;
		} else if (destination.equalsIgnoreCase("kunai://CybozuNews")) {
			// open in the external browser
			this.openExternal("http://www.vendor.example?utm_source=app");
			return;
		}

		boolean switched = TabManager.hasTab(this, info);
		// Without a tab, only http or https, space and custom-app links do anything, and all of
		// them go to the external browser; other links are ignored.
		if (!switched) {
			if (URLUtil.isHttpUrl(destination)
					|| URLUtil.isHttpsUrl(destination)) {
				// open in the external browser
				this.openExternal(destination);

			} else if (destination.equalsIgnoreCase("kunai://CybozuBrowser/Space")) {
				// open space in the external browser
				this.openExternal(this.getSpaceUrl());
			} else if (destination.equalsIgnoreCase("kunai://CybozuBrowser/Customapp")) {
				// open custom-app in the external browser
				this.openExternal(this.getCustomAppUrl());
			}
		} else {
			TabManager manager = this.getTabManager();
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			// With addToBackStack the current fragment is only hidden, so Back can reveal it
			// again; without it the fragment is removed.
			if (addToBackStack) {
				ft.addToBackStack(null);
			}

			BasePendingFragment currentFragment = this.getCurrentFragment();
			if (currentFragment != null) {
				if (addToBackStack) {
					ft.hide(currentFragment);
				} else {
					ft.remove(currentFragment);
				}
			}

			String url = info.getKey();
			if (URLUtil.isHttpUrl(destination)
					|| URLUtil.isHttpsUrl(destination)) {
				// open inner browser
				ft.add(R.id.container, BrowserFragment.newInstance(destination));
			} else if (!androidx.core.app.h.d(destination)) {
				// otherwise, ignore this link
			} else if (destination.equalsIgnoreCase("kunai://CybozuAll")) {
				ft.add(R.id.container, new AllFragment());
			} else if (destination.equalsIgnoreCase("kunai://CybozuSettings")) {
				ft.add(R.id.container, new SystemSettingFragment());
			} else if (destination.equalsIgnoreCase("kunai://CybozuBrowser")) {
				ft.add(R.id.container, new BrowserFragment());
			} else if (destination.equalsIgnoreCase("kunai://CybozuSchedule")) {
				ft.add(R.id.container, SchedulePageFragment.newInstance(url));
			} else if (destination.equalsIgnoreCase("kunai://CybozuBrowser/Space")) { 
				String spaceUrl = this.getSpaceUrl();
				ft.add(R.id.container, BrowserFragment.newInstance(spaceUrl));
			} else if (destination.equalsIgnoreCase("kunai://CybozuWorkflow")) {
				ft.add(R.id.container, WorkflowListFragment.newInstance(url));
			} else if (destination.equalsIgnoreCase("kunai://CybozuBrowser/Customapp")) {
				String customAppUrl = this.getCustomAppUrl();
				ft.add(R.id.container, BrowserFragment.newInstance(customAppUrl));
			} else if (destination.equalsIgnoreCase("kunai://CybozuMessage")) {
				ft.add(R.id.container, MessageListFragment.newInstance(url));
			} else if (destination
					.equalsIgnoreCase("kunai://CybozuNotification")) {
				ft.add(R.id.container, NotificationListFragment.newInstance(null, true));
			} else if (destination.equalsIgnoreCase("kunai://CybozuFavorite")) {
				ft.add(R.id.container, FavoriteListFragment.newInstance());
			} else if (destination.equalsIgnoreCase("kunai://CybozuMail")) {
				ft.add(R.id.container, MailListFragment.newInstance(url));
			}
			// commitAllowingStateLoss lets the commit run even after the activity state is saved,
			// at the risk of this change being lost on restore.
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * If no app handles ACTION_VIEW, the exception is swallowed and the link does nothing.
	 */
	private void openExternal(String destination) {
		try {
			Uri uri = Uri.parse(destination);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			this.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Turns the stored getOwner value into the space page by replacing its API path. For example,
	 * a value ending in /cbpapi/base/api becomes one ending in /space/mobile/index.
	 */
	private String getSpaceUrl() {
		ScheduleItem config = KunaiCommonUtil.loadUserSettings(this);
		String spaceUrl = config.getOwner();
		spaceUrl = spaceUrl.replaceAll("/cbpapi/base/api", "/space/mobile/index");

		return spaceUrl;
	}

	/**
	 * A repeat count of 0 uses getAttendees as the base URL. Any other count prefixes getOrganizer
	 * with the fixed host. Both cases append the TouchDBIndex page query.
	 */
	private String getCustomAppUrl() {
		ScheduleItem config = KunaiCommonUtil.loadUserSettings(this);

		String customAppUrl;
		if (config.getRepeatCount() == 0) {
			customAppUrl = config.getAttendees();
			customAppUrl += "?page=TouchDBIndex";
		} else {
			customAppUrl = "https://m.vendor.example" + config.getOrganizer();
			customAppUrl += "?page=TouchDBIndex";
		}

		return customAppUrl;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The detector sees every touch, but its result is ignored, so the event still reaches the
		// views as usual.
		this.gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// distanceY is positive when the finger moves up, which hides the bar, and negative when
		// it moves down, which shows it. The 1-pixel threshold ignores tiny moves, and returning
		// false leaves the scroll unconsumed.
		if (distanceY > 1.0f && this.tabBar.isShown()) {
			this.tabBar.setVisibility(View.GONE);
		}

		if (distanceY < -1.0f && !this.tabBar.isShown()) {
			this.tabBar.setVisibility(View.VISIBLE);
		}

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
