/*
 * Models one toolbar entry and turns it into menu entries for the UI. Setters fill the url, types,
 * balloon children and icon path. applyUrl then resolves the icon address from the stored
 * connection type, and buildMenuItems reads all of that to produce zero, one or several MenuEntry
 * objects. The url and notificationFilter fields are shared with ToolBarItemClickListener and
 * NotificationFilterClickListener, which read them only when tapped, so later changes still apply.
 */
package com.cybozu.kunailite.menu;

import android.content.Context;
import android.webkit.WebView;

import androidx.core.app.h;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.notify.NotificationCounter;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;
import com.cybozu.kunailite.ui.toolbar.NotificationBadgeItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ToolBarItem {
    /**
     * Package-private so that ToolBarItemClickListener can read it at click time.
     */
    String url;
    private MenuType menuType;
    private IconType iconType;
    private List balloonItems;
    private String iconPath;
    private String resolvedUrl;
    private boolean hasUrl;
    /**
     * Starts false, so isDisabled returns true until setEnabled(true) is called.
     */
    private boolean enabled = false;
    /**
     * Set by buildMenuItems when a stored menu entry matches, or by setFilterKey;
     * NotificationFilterClickListener only acts when it is non-null.
     */
    String notificationFilter;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void applyUrl(String iconUrl, Context context) {
        if(h.e(iconUrl)) {
            resolvedUrl = null;
            hasUrl = false;
        } else {
            hasUrl = true;
            int type = h.a("connection_new_type", 0, context);
            String baseUrl = h.a("directUrl", "", context);

            // Type 1 resolves against the stored direct url, types 2 and 3 against the fixed
            // service host, and any other value keeps iconUrl unchanged, relative or not.
            switch(type) {
            case 1:
                resolvedUrl = absoluteUrl(iconUrl, baseUrl);
                break;
            case 2:
            case 3:
                resolvedUrl = absoluteUrl(iconUrl, "https://m.service.example");
                break;
            default:
                resolvedUrl = iconUrl;
                break;
            }
        }
    }

    public static String absoluteUrl(String urlLike, String baseUrlLike) {
        URL url, baseUrl;
        try {
            url = new URL(urlLike);
            // ok
            return urlLike;
        } catch (MalformedURLException ignored) {
        }

        try {
            baseUrl = new URL(baseUrlLike);
        } catch (MalformedURLException e) {
            return null;
        }

        String host = baseUrl.getHost();
        if (baseUrl.getPort() != -1) {
            host = host + ":" + baseUrl.getPort();
        }
        String proto = baseUrl.getProtocol();
        if (urlLike.startsWith("/")) {
            return proto + "://" + host + urlLike;
        } else {
            return proto + "://" + host + "/" + urlLike;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public void setMenuType(MenuType menuType) {
        this.menuType = menuType;
    }
    public void setIconType(IconType iconType) {
        this.iconType = iconType;
    }
    public void setBalloonItems(List balloonItems) {
        this.balloonItems = balloonItems;
    }

    public MenuType getType() {
        return menuType;
    }

    public String getUrl() {
        return url;
    }

    public IconType getIconType() {
        return iconType;
    }

    public List getBalloonItems() {
        return balloonItems;
    }

    /**
     * The address of the item's own icon, set when the page gave one.
     */
    public String getCustomIcon() {
        return resolvedUrl;
    }

    public boolean hasCustomIcon() {
        return hasUrl;
    }

    public boolean isDisabled() {
        return !enabled;
    }

    public String getFilterKey() {
        return notificationFilter;
    }

    public void setFilterKey(String filterKey) {
        this.notificationFilter = filterKey;
    }
    
    public List buildMenuItems(Fragment fragment, WebView webView) {
        FragmentActivity activity = fragment.getActivity();
        ArrayList result = new ArrayList();

        // A Hidden item yields an empty list; iconType and menuType must be set beforehand, or
        // these calls throw.
        if(!iconType.equals(IconType.Hidden)) {
            if(menuType.equals(MenuType.Link)) {
                MenuEntry menuItem = null;
                // 通知一覧を表示する場合の対応
                if (url.startsWith("kunai://Notification?filter=")) {
                    int badgeCount = 0;
                    ModuleMenuStore muterialsStore;
                    List menuItemList;
                    muterialsStore = new ModuleMenuStore(activity);
                    menuItemList = new ArrayList();
                    try {
                        menuItemList = muterialsStore.listAll();
                        String filter = url.substring(27);

                        // 対象アプリが同じか判定する
                        for (String menuItem1 : (List<String>) menuItemList) {
                            if (filter.contains(menuItem1)
                                    || menuItem1.contains(filter)
                                    || menuItem1.equals(filter)) {
                                notificationFilter = menuItem1;
                                break;
                            }
                        }
                        // 個数
                        RecordSyncRepository recordRepo =
                                new RecordSyncRepository(activity);
                        // A KunaiException in this block is only logged; if it happens before this
                        // count is read, the badge count stays 0.
                        badgeCount = recordRepo.getCount(notificationFilter);;
                        muterialsStore.hasItem(notificationFilter);
                        new ModuleMenuStore(activity).isEnabledFor(notificationFilter);
                        new NotificationCounter(activity).existsResource(R.string.app_notification);
                    } catch (KunaiException e) {
                        Logger.warning(e);
                    }
                    // The badge text is formatted by KunaiCommonUtil.formatBadgeCount only for a
                    // positive count; a count of zero gives null text.
                    menuItem = new NotificationBadgeItem(
                            new NotificationFilterClickListener(this, fragment),
                            (badgeCount > 0) ? KunaiCommonUtil.formatBadgeCount(badgeCount) : null);

                } else {
                    // The third constructor argument is the icon type's title resource, or the
                    // icon path string when one was set.
                    if(h.e(iconPath)) {
                        // 独自アイコンを持っていない場合
                        menuItem = new IconMenuItem(
                                0,
                                new ToolBarItemClickListener(this, webView, activity),
                                iconType.getTitleRes());
                    } else {
                        // 独自アイコンを持つ場合
                        menuItem = new IconMenuItem(0,
                                new ToolBarItemClickListener(this, webView, activity), iconPath);
                    }
                    // Display mode 10 is set only for plain icon entries, not for the badge entry.
                    menuItem.setDisplayMode(10);
                }
                // This applies to both branches: a resolved address from applyUrl takes precedence
                // over the icon type's drawable.
                if(hasUrl) {
                    menuItem.setIconUrl(resolvedUrl);
                } else {
                    menuItem.setImageRes(iconType.getIconResource());
                }
                result.add(menuItem);
            } else if(menuType.equals(MenuType.BalloonMenu)) {

                // Each balloon child becomes its own entry with display mode 9 and its label as
                // title; a null child list yields no entries.
                if(balloonItems != null) {
                    for(Iterator it = balloonItems.iterator(); it.hasNext();){
                        BalloonMenuItem balloonItem = (BalloonMenuItem) it.next();
                        MenuEntry balloonMenuItem = new IconMenuItem(balloonItem.getIconType().getTitleRes());
                                                        
                        balloonMenuItem.setDisplayMode(9);
                        balloonMenuItem.setTitle(balloonItem.getLabel());

                        // Hidden children still get an entry and a click listener, only without an
                        // icon.
                        if(!(balloonItem.getIconType().equals(IconType.Hidden))){
                            if(balloonItem.hasUrl()) {
                                balloonMenuItem.setIconUrl(balloonItem.getResolvedUrl());
                            } else {
                                balloonMenuItem.setImageRes(balloonItem.getIconType().getIconRes());
                            }
                        }
                        // The listener resolves the child's target url at click time, not its icon
                        // address.
                        balloonMenuItem.setClickListener(new BalloonMenuClickListener(this, webView, activity, balloonItem));
                        result.add(balloonMenuItem);
                    }
                }
            }
        }
        return result;
    }

}
