/*
 * Hosts module screens behind a SlidingMenu whose RecyclerView lists the modules, and puts each
 * chosen module's screen into R.id.container as a fragment. setupContent loads modules through
 * ModuleSyncer into menuItems, builds the menu with drag reordering, and registers a listener with
 * the shared DownloadQueue that onDestroy removes again. setProgressVisible, called from onStart
 * and refresh, reloads the modules, recomputes the badge flag and redraws the menu. openMenuItem
 * turns a tapped module's URL into a fragment, or for mobile mode into a new activity, then closes
 * the menu at once and again 50 ms later through run(). Subclasses such as
 * NotificationListActivity call super.setupContent before adding their own fragment.
 */
package com.cybozu.kunailite.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.core.app.h;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.sync2.ModuleSyncer;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.event.CompleteListener;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.util.NotificationHelper;
import com.cybozu.kunailite.mail.MailListFragment;
import com.cybozu.kunailite.message.MessageListFragment;
import com.cybozu.kunailite.prefs.SlideMenuUsageLogger;
import com.cybozu.kunailite.ui.schedule.BasePendingFragment;
import com.cybozu.kunailite.ui.schedule.BrowserFragment;
import com.cybozu.kunailite.ui.schedule.FavoriteListFragment;
import com.cybozu.kunailite.ui.schedule.NotificationListFragment;
import com.cybozu.kunailite.ui.schedule.Refreshable;
import com.cybozu.kunailite.ui.schedule.SchedulePageFragment;
import com.cybozu.kunailite.ui.schedule.SystemSettingFragment;
import com.cybozu.kunailite.ui.schedule.WorkflowListFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public abstract class NoTabBarActivity extends SyncProgressBarActivity implements View.OnClickListener, Runnable, Refreshable, com.jeremyfeinstein.slidingmenu.lib.j {
	SlidingMenu slidingMenu;
	RecyclerView menuList;
	MenuListAdapter menuAdapter;
	/**
	 * Modules shown in the menu. reloadMenuItems refills this list in place, it is handed to
	 * MenuListAdapter, and updateBadgeState and initProgressBar scan it.
	 */
	List<ModuleInfo> menuItems = new ArrayList<>();
	private Handler handler = new Handler();
	/**
	 * Created in setupContent before the first reloadMenuItems call, which dereferences it.
	 */
	ModuleSyncer menuLoader;
	/**
	 * Each reloadMenuItems call appends the freshly loaded modules here, and onDestroy drops the
	 * list.
	 */
	List<ModuleInfo> allMenuItems = new ArrayList<>();

	/**
	 * Reorder controls from the sliding_menu layout. openMenuItem resets them so the start icon
	 * shows and the end icon is gone.
	 */
	ImageView dragStartView;
	ImageView dragEndView;
	/**
	 * Read from the SLIDING_MENU_ENABLED extra, default true. When false the menu is still built,
	 * but sliding is disabled on it.
	 */
	private boolean slidingMenuEnabled;

	/**
	 * Module names in priority order for initProgressBar. The first name here that matches any
	 * menu item wins, so schedule outranks every other entry.
	 */
	private static final List<String> TAB_NAMES = new ArrayList<String>();

	static {
		TAB_NAMES.add("schedule");
		TAB_NAMES.add("notification");
		TAB_NAMES.add("message");
		TAB_NAMES.add("mail");
		TAB_NAMES.add("workflow");
		TAB_NAMES.add("space");
		TAB_NAMES.add("customapp");
		TAB_NAMES.add("bulletin");
		TAB_NAMES.add("report");
	}

	/**
	 * True when at least one menu item reported a badge count above zero at the last non-empty
	 * scan. isReady returns it.
	 */
	private boolean hasBadge = false;
	
	/**
	 * Sets hasBadge from menuItems. Once one item has a count above zero, the remaining items are
	 * not queried. With a null or empty list the previous value is kept, so a reload that empties
	 * the menu leaves hasBadge unchanged.
	 */
	private void updateBadgeState()
	{
		if(menuItems != null && menuItems.size() > 0)
		{
			boolean hasBadgeTmp = false;
			
			for (ModuleInfo item : menuItems) {
				if(!hasBadgeTmp)
				{
	                if( item.getBadgeCount(this) > 0 ) hasBadgeTmp = true;
				}
            }
			hasBadge = hasBadgeTmp; 
		}		
	}
	
    /**
     * Registered with DownloadQueue in setupContent and removed in onDestroy, so it is active only
     * between those calls.
     */
    private CompleteListener dataListener = new SyncDoneListener(this);
    
    /**
     * Drag handling for menu rows, attached to menuList in setupContent.
     */
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragItemCallback(this));    

    /**
     * Runs syncModules, then loadModules, and replaces menuItems with the result. A KunaiException
     * is only logged. If syncModules throws, menuItems keeps its old contents. If loadModules
     * throws, the list has already been cleared and stays empty.
     */
    private void reloadMenuItems() {
        try {
            menuLoader.syncModules(this);
            menuItems.clear();
            menuItems.addAll(menuLoader.loadModules(this));
            allMenuItems.addAll(menuItems);
        } catch (KunaiException e) {
            Logger.warning(e);
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) 
	{
    	// The h.e check on the cached login_name decides whether user settings are loaded through
    	// KunaiCommonUtil into SettingsCache before the menu is built.
    	if ( h.e((String) SettingsCache.settings.get("login_name")) )
    	{
    		ScheduleItem userSettings = KunaiCommonUtil.loadUserSettings(this);
    		SettingsCache.populate(userSettings);
    	}
        DownloadQueue.getInstance().addActive(dataListener);
        this.menuLoader = new ModuleSyncer(this);
        setProgressContentView(R.layout.activity_main);
        
        // Callers must pass false explicitly to lock the menu. The value is also copied into the
        // args bundle under the same key.
        slidingMenuEnabled = getIntent().getBooleanExtra("SLIDING_MENU_ENABLED", true);
        getArgsBundle().putBoolean("SLIDING_MENU_ENABLED", slidingMenuEnabled);
                
        // Modules are loaded before the adapter is created, so the first draw already has items
        // and badge state.
        reloadMenuItems();
        
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setOnOpenedListener(this);
        slidingMenu.setMode(0);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.setBehindOffsetRes(R.dimen.activity_slidingmenu_margin);
        slidingMenu.attachToActivity(this, 1);
        slidingMenu.setMenu(R.layout.sliding_menu);
        
        // These lookups go through slidingMenu because the views belong to the sliding_menu layout
        // set just above.
        menuList = (RecyclerView) slidingMenu.findViewById(R.id.list_menu);
        dragStartView = (ImageView) slidingMenu.findViewById(R.id.drag_start);
        dragEndView = (ImageView) slidingMenu.findViewById(R.id.drag_end);
        
        updateBadgeState();
        
        menuAdapter = new MenuListAdapter(this, this, menuItems);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        menuList.setAdapter(menuAdapter);
        
        // attach the sorting handler to the menu. 
        itemTouchHelper.attachToRecyclerView(menuList);        
        // listen for sorting events
        dragStartView.setOnClickListener(new ReorderStartClickListener(this));
        dragEndView.setOnClickListener(new ReorderEndClickListener(this));
        
        // The screen opens on the content, not the menu. The enable flag is applied only after the
        // menu is fully set up.
        slidingMenu.showContent();
        slidingMenu.setSlidingEnabled(slidingMenuEnabled);
    }

    @Override
    public void initLoginInfo() {
        androidx.core.app.h.b("kunai_login_info", "init", 1, this);
    }

    /**
     * Back goes to the sliding menu while slidingMenu.isMenuShowing() is true. Only otherwise does the
     * activity handle it.
     */
    @Override
    public void onBackPressed() {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // slidingMenu stays null until setupContent has run, so clicks before that do nothing.
        if (slidingMenu != null)
            slidingMenu.toggle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        DownloadQueue.getInstance().removeActive(dataListener);
        allMenuItems = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start reloads modules and badges without the notification refresh that force=true
        // adds.
        setProgressVisible(false);
    }

    /**
     * Picks a default module. TAB_NAMES is the outer loop, so priority follows that list, not menu
     * order. For example, keys that strip to mail and schedule return the schedule item even if
     * mail comes first. Keys are compared case-insensitively after stripPrefix, and null keys are
     * skipped. With no match or a null list, the settings entry of getPrimaryModules is returned.
     */
    public ModuleInfo initProgressBar() {
        if ( menuItems != null) {
            for (String tabName : TAB_NAMES) {
                for (int index = 0; index < menuItems.size(); index++) {
                    ModuleInfo item = menuItems.get(index);
                    if (item.getKey() != null && tabName.equalsIgnoreCase(ModuleInfo.stripPrefix(item.getKey()))) {
                        return item;
                    }
                }
            }
        }
        return (ModuleInfo) ModuleInfo.getPrimaryModules(this).get("settings");
    }

    /**
     * Posted by openMenuItem with a 50 ms delay, so the menu is closed again after queued
     * main-thread work.
     */
    @Override
    public void run() {
        slidingMenu.showContent();
    }
    
    /**
     * The adapter shows sync as enabled only while DownloadQueue has no pending tasks, and then
     * every row is redrawn.
     */
    public void refreshMenu(boolean hasNewData) {
    	if (menuAdapter != null) {
    		menuAdapter.syncEnabled = DownloadQueue.getInstance().isTasksEmpty();
        	menuAdapter.notifyDataSetChanged();
    	}
    }

    @Override
    public void refresh() {
        // Refreshable hook. It reloads the menu and badges without touching notifications.
        setProgressVisible(false);
    }

    @Override
    public boolean isReady() {
        // Reports hasBadge as last computed by updateBadgeState.
        return hasBadge;
    }

    /**
     * With addToBackStack, the current fragment is hidden and the change is recorded, so Back
     * restores it. Otherwise the current fragment is removed. When item or its URL is null, only
     * the keyboard is hidden.
     */
    public void openMenuItem(ModuleInfo item, boolean addToBackStack) {
		// The mobilemode key leaves this activity: the flags start MobileModeActivity as the root
		// of a fresh task and clear the existing one.
		if (item != null && item.getKey().equalsIgnoreCase("mobilemode"))
		{
        	SlideMenuUsageLogger.getInstance().record("SlideMenuMobileViewMode", "", NoTabBarActivity.this);
			androidx.core.app.h.b("kunai_login_info", "init", 2, NoTabBarActivity.this);				
			Intent intent = new Intent(NoTabBarActivity.this,MobileModeActivity.class);				
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);				
		}
		else
		{
			// close keyboard
	        View v = getCurrentFocus();
	        // Focus is dropped too, so it does not stay in a view that the transaction hides or
	        // removes.
	        if(v != null) {
	            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            v.clearFocus();
	        }
			
			if (item != null) {
		        String url = item.getUrl();

		        if (url != null) {
		        	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		            
		            if(addToBackStack)
		                transaction.addToBackStack(null);

		            BasePendingFragment curFrag = getCurrentFragment();
		            if(curFrag != null){
		            	if(addToBackStack)
		            		transaction.hide(curFrag);
		            	else
		            		transaction.remove(curFrag);
		            }
		            
		            // Usage for the bulletin and space keys is recorded here by key, apart from
		            // the URL branch below.
		            String key = item.getKey();
                    String moduleKey = ModuleInfo.stripPrefix(key);
		            switch (moduleKey) {
		                case "bulletin":
		            		SlideMenuUsageLogger.getInstance().record("SlideMenuBulletin", "", NoTabBarActivity.this);
		                	break;
		                case "space":
		            		SlideMenuUsageLogger.getInstance().record("SlideMenuSpace", "", NoTabBarActivity.this);
		                	break;
		            }
		            
		            // HTTP and HTTPS URLs open directly in a BrowserFragment. Any other URL must
		            // pass h.d and then match one of the fixed identifiers below, compared
		            // case-insensitively. A URL that matches none adds no fragment, but the
		            // current fragment has already been hidden or removed.
		            if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
		                if (h.d(url)) {
		                    if (url.equalsIgnoreCase("kunai://CybozuSettings")) {
		                		SlideMenuUsageLogger.getInstance().record("SlideMenuPersonalSetting", "", NoTabBarActivity.this);
		                        SystemSettingFragment fragment = new SystemSettingFragment();
		                        transaction.add(R.id.container, fragment);
		                    } else if (url.equalsIgnoreCase("kunai://CybozuSchedule")) {
		                		SlideMenuUsageLogger.getInstance().record("SlideMenuSchedule", "", NoTabBarActivity.this);
		                        Fragment fragment = new SchedulePageFragment();
		                        Bundle args = new Bundle();
		                        // Screens that take apps_module_id get the full key, not the
		                        // stripped moduleKey.
		                        args.putString("apps_module_id", key);
		                        fragment.setArguments(args);
		                        
		                        transaction.add(R.id.container, fragment);
		                    } else if (url.equalsIgnoreCase("kunai://CybozuBrowser/Space")) {
		                		SlideMenuUsageLogger.getInstance().record("SlideMenuSpace", "", NoTabBarActivity.this);
		                    	ScheduleItem userSettings = KunaiCommonUtil.loadUserSettings(this); 
		                    	transaction.add(R.id.container,
		                    		      BrowserFragment.newInstance(userSettings.getOwner().replaceAll("/cbpapi/base/api","/space/mobile/index")));
		                    } else if (url.equalsIgnoreCase("kunai://CybozuWorkflow")) {
		                		SlideMenuUsageLogger.getInstance().record("SlideMenuWorkflow", "", NoTabBarActivity.this);
		                        Fragment fragment = new WorkflowListFragment();
		                        Bundle args = new Bundle();
		                        args.putString("apps_module_id", key);
		                        fragment.setArguments(args);
		                        transaction.add(R.id.container, fragment);
		                    }
		                    else if(url.equalsIgnoreCase("kunai://CybozuBrowser/Customapp")){
		                		SlideMenuUsageLogger.getInstance().record("SlideMenuCustomApp", "", NoTabBarActivity.this);
		                    	// get the settings beforehand.
		                    	ScheduleItem userSettings = KunaiCommonUtil.loadUserSettings(this);
		                    	String accountUrl = "";
		                    	// A repeat count of 0 uses the attendees value as the whole base
		                    	// URL. Any other count appends the organizer value to a fixed
		                    	// HTTPS host. Both forms end with ?page=TouchDBIndex.
		                    	if ( userSettings.getRepeatCount() == 0 )
		                    	{
		                    		accountUrl = userSettings.getAttendees() + "?page=TouchDBIndex";
		                    	}else{
		                    		accountUrl = "https://m.vendor.example" + userSettings.getOrganizer() + "?page=TouchDBIndex";
		                    	}
		                   	
		                    	transaction.add(R.id.container,BrowserFragment.newInstance(accountUrl));
		                    }
		                    else if (url.equalsIgnoreCase("kunai://CybozuMessage")){
		                		SlideMenuUsageLogger.getInstance().record("SlideMenuMessage", "", NoTabBarActivity.this);
		                        Fragment fragment = new MessageListFragment();
		                        Bundle args = new Bundle();
		                        args.putString("apps_module_id", key);
		                        fragment.setArguments(args);
		                        transaction.add(R.id.container, fragment);
		                    } else if (url.equalsIgnoreCase("kunai://CybozuNotification")) {
		                		SlideMenuUsageLogger.getInstance().record("SlideMenuNotifications", "", NoTabBarActivity.this);
		                        Fragment fragment = new NotificationListFragment();
		                        Bundle args = new Bundle();
		                        // A null module and isRead true are passed whatever the item's key
		                        // is.
		                        args.putString("TRANS_KEY_NOTIFICATION_MODULE", null);
		                        args.putBoolean("isRead", true);
		                        fragment.setArguments(args);
		                        transaction.add(R.id.container, fragment);
		                    }
		                    else if(url.equalsIgnoreCase("kunai://CybozuFavorite")){
		                		SlideMenuUsageLogger.getInstance().record("SlideMenuFavorites", "", NoTabBarActivity.this);
		                        FavoriteListFragment fragment = new FavoriteListFragment();
		                        transaction.add(R.id.container, fragment);
		                    }
		                    else if(url.equalsIgnoreCase("kunai://CybozuMail")){
		                		SlideMenuUsageLogger.getInstance().record("SlideMenuMail", "", NoTabBarActivity.this);
		                        Fragment fragment = new MailListFragment();
		                        Bundle args = new Bundle();
		                        args.putString("apps_module_id", key);
		                        fragment.setArguments(args);
		                        transaction.add(R.id.container, fragment);
		                    }
		                }
		            } else {
		                transaction.add(R.id.container, BrowserFragment.newInstance(url));
		            }

			        // Commit the transaction
			        transaction.commitAllowingStateLoss();
			        // The commit above runs even after state is saved, at the cost of being lost
			        // on restore. The menu is closed straight after.
			        slidingMenu.showContent();

					// ドラッグ用アイコン表示を初期化する
					dragStartView.setVisibility(View.VISIBLE);
					dragEndView.setVisibility(View.GONE);
					// Edit mode is switched off together with the icon reset.
					menuAdapter.setEditMode(false);				

					// メインスレッドの処理後にスライドメニューを閉じる
					handler.postDelayed(this, 50);
		        }
			}
		}
    }
        
    /**
     * force true also refreshes the status bar notification and sync status before the menu
     * reload. This dereferences menuAdapter, so it must not run before setupContent. The current
     * fragment gets onReturnToPage, and the menu is redrawn again, only while the activity is not
     * finishing.
     */
    @Override
    public void setProgressVisible(boolean force) {
    	if ( force == true )
    	{
    		NotificationHelper.updateStatusBarNotification(this);
    		NotificationHelper.updateSyncStatus(this);
    	}
        reloadMenuItems();
        updateBadgeState();
    	// Redraws after both the reload and the badge update, so rows reflect both.
    	menuAdapter.notifyDataSetChanged();
        BasePendingFragment currentFrag = getCurrentFragment();
        if (currentFrag != null && !isFinishing()) {
            currentFrag.onReturnToPage();
            refreshMenu(true);
        }
    }
}
