/*
 * Shows the user's notifications in an expandable list, with a toolbar that holds an app dropdown,
 * a read-state dropdown, a mark-all-read button and a date filter. layoutItems builds the toolbar
 * and fills appKeys in step with the app dropdown entries. It takes those entries either from
 * fixed module checks or from the app list loaded through LocalDataSync, and then calls
 * loadNotifications. loadNotifications asks NotificationCounter for groups matching filterType,
 * moduleKey and readFilter. When no single app is chosen, it flattens and regroups them by app or
 * under one date title before handing them to the adapter. Taps reach handleItemClick directly or
 * through the static helpers, and it opens a schedule, message, browser, workflow or mail page
 * over this fragment. Both loaders depend on fields set in onCreate, onActivityCreated and
 * onViewCreated.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.model.AppInfo;
import com.cybozu.kunailite.base.model.IconInfo;
import com.cybozu.kunailite.base.model.ListMode;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.base.sync2.LocalDataSync;
import com.cybozu.kunailite.common.bean.EntryList;
import com.cybozu.kunailite.common.bean.MailRecord;
import com.cybozu.kunailite.common.bean.NotificationQuery;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.ChangeOperation;
import com.cybozu.kunailite.common.constant.DateRange;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.sort.TypeComparator;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.AppTypeMatcher;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.mail.MailDetailFragment;
import com.cybozu.kunailite.mail.database.MailStore;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.message.MessageDetailFragment;
import com.cybozu.kunailite.message.MessageFollowFragment;
import com.cybozu.kunailite.message.bean.CommentItem;
import com.cybozu.kunailite.notify.NotificationCounter;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.ui.toolbar.DropdownTextItem;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.view.CustomTextHeader;
import com.cybozu.kunailite.ui.view.ObservableScrollView;
import com.cybozu.kunailite.webkit.NotificattionInfo;
import com.cybozu.kunailite.workflow.model.Petition;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 此处为 APP 提醒列表
 */
public class NotificationListFragment extends OverflowMenuBase implements View.OnClickListener
{
    /**
     * Argument key whose string value onCreate copies into moduleKey.
     */
    private static final String TRANS_KEY_NOTIFICATION_MODULE = "TRANS_KEY_NOTIFICATION_MODULE";
    /**
     * Argument key for a boolean; when true, onCreate restores the read filter stored by
     * saveReadFilter instead of keeping the default 0.
     */
    private static final String KEY_IS_READ = "isRead";

    private NotificationListAdapter adapter;
    ExpandableListView notificationList;
    DropdownTextItem appMenu;
    private View noLine;
    private TextView noAppText;
    private ObservableScrollView emptyView;
    private TextView noNotificationText;
    private Button changeButton;
    /**
     * Read-state filter passed to NotificationCounter: 0 unread, 1 read, 2 all, matching the title
     * array indexed by it in layoutItems, so any other value throws there.
     */
    int readFilter = 0;
    private PtrFrameLayout refreshLayout;
    /**
     * Selected app key, matched against appKeys entries and app titles; getItemSpacing may reset
     * it to an empty string.
     */
    String moduleKey;
    /**
     * Date range for the query; its ordinal also indexes dateTitles when results are shown under a
     * single date group.
     */
    DateRange filterType;
    /**
     * Holds five titles in the order built in onActivityCreated, which must follow DateRange's
     * constant order because loadNotifications indexes it by ordinal.
     */
    String[] dateTitles;
    CustomTextHeader refreshHeader;
    /**
     * Groups returned by NotificationCounter, later cleared and refilled in place when regrouping
     * for the all-apps view.
     */
    LinkedList groups;
    /**
     * Flat list of every entry from the loaded groups, also used by handleItemClick to collect
     * sibling workflow and mail ids; rebuilt only when a load returns non-empty groups.
     */
    private List notifications;

    /**
     * 是否按服务器提供的应用列表获取提醒
     */
    boolean useAppMenu;

    /**
     * 全部应用的应用列表
     */
    List notificationGroups;

    /**
     * 各应用的提醒小图标
     */
    HashMap smallIcons;

    /**
     * 应用下拉菜单的数据索引
     */
    List appKeys = new ArrayList<String>();

    /**
     * Static bridge so listener classes can route a tapped item into the private handleItemClick.
     */
    static void openItem(NotificationListFragment fragment, Object data, int viewId)
    {
        fragment.handleItemClick(data, viewId);
    }

    /**
     * 保存当前的已读筛选状态
     */
    static void saveReadFilter(NotificationListFragment fragment)
    {
        // Saved under the same name and key that onCreate reads back, with 0 (unread) as its
        // default.
        androidx.core.app.h.b("NotificationList", "isRead", fragment.readFilter, fragment.getActivity());
    }

    /**
     * 有提醒时弹出全部设为已读的确认框
     */
    static void confirmReadAll(NotificationListFragment fragment)
    {
        // With no loaded groups no dialog is shown; what happens on confirm is left to
        // DialogConfirmListener.
        if (!KunaiCommonUtil.isCollectionEmpty(fragment.groups))
        {
            KunaiCommonUtil.showConfirmDialog(fragment.getActivity(),
                fragment.getString(R.string.notification_confirm_all_dialog_title),
                fragment.getString(R.string.notification_confirm_all_dialog_detail),
                new DialogConfirmListener(fragment));
        }
    }

    /**
     * 返回当前应用的标题，为空时使用「全部」
     */
    final String getItemSpacing()
    {
        // getTitleForKey returns an empty string when it cannot resolve the key, for example a key
        // not found among the loaded apps.
        String title = getTitleForKey(moduleKey);
        // On the fallback, moduleKey is reset to an empty string as well, so the key stays in step
        // with the 'all' title shown and the next load covers every app.
        if(androidx.core.app.h.e(title))
        {
            title = getString(R.string.noti_app_all);
            moduleKey = "";
        }
        return title;
    }

    /**
     * Rebuilds the whole toolbar each time it runs (onReturnToPage calls it too) and finishes by
     * reloading the list.
     */
    final void layoutItems()
    {
        List items = new ArrayList();
        // The activity is cast to OnClickListener, so hosting this fragment in an activity that
        // does not implement it throws ClassCastException here.
        items.add(createDrawerItem(R.drawable.ic_drawer, (View.OnClickListener) getActivity()));

        // Picks the source of the app dropdown: fixed module checks when false, the server's app
        // list when true; exactly one of the two blocks below runs.
        useAppMenu = LaunchHelper.isApiAtLeast130(getActivity());
        // Dropdown entries and appKeys are appended together, so dropdown position i maps to
        // appKeys.get(i); position 0 is always the 'all' entry.
        List playlistItems1 = new ArrayList();
        if (!useAppMenu)
        {
            try
            {
                NotificationCounter counter = new NotificationCounter(getActivity());
                boolean useScheduleApp = counter.existsResource(R.string.app_schedule);
                boolean useMessageApp = counter.existsResource(R.string.app_message);
                boolean useWorkflowApp = counter.existsResource(R.string.app_workflow);
                // Cleared first because layoutItems can run many times on the same instance, and
                // stale keys would shift the position mapping.
                appKeys.clear();
                // 添加「全部」选项
                IconMenuItem allItem = new IconMenuItem(R.drawable.common_popup_all, 
                    null, R.string.noti_app_all);
                playlistItems1.add(allItem);
                appKeys.add(AppType.ALL.getPrefix());

                // Each module entry is added only when the counter reports its app resource
                // exists, so the dropdown can have as few as one entry.
                if (useScheduleApp) {
                    // 添加「日程安排」选项
                    IconMenuItem scheduleItem = new IconMenuItem(R.drawable.common_popup_schedule, 
                        null, R.string.notification_title_module_schedule);
                    playlistItems1.add(scheduleItem);
                    appKeys.add(AppType.SCHEDULE.getPrefix());
                }
                if (useMessageApp) {
                    // 添加「信息」选项
                    IconMenuItem messageItem = new IconMenuItem(R.drawable.common_popup_message, 
                        null, R.string.notification_title_module_message);
                    playlistItems1.add(messageItem);
                    appKeys.add(AppType.MESSAGE.getPrefix());
                }
                if (useWorkflowApp) {
                    // 添加「工作流程」选项
                    IconMenuItem workflowItem = new IconMenuItem(R.drawable.common_popup_workflow, 
                        null, R.string.notification_title_module_workflow);
                    playlistItems1.add(workflowItem);
                    appKeys.add(AppType.WORKFLOW.getPrefix());
                }

                // Mail availability is checked through MailStore rather than the notification
                // counter used for the other modules.
                if (new MailStore(getActivity()).existsResource(R.string.app_mail)) {
                    // 添加「邮件」选项
                    IconMenuItem mailItem = new IconMenuItem(R.drawable.common_popup_mail, 
                        null, R.string.notification_title_module_mail);
                    playlistItems1.add(mailItem);
                    appKeys.add(AppType.MAIL.getPrefix());
                }
                if (counter.existsResource(R.string.app_bulletin)) {
                    IconMenuItem bulletinItem = new IconMenuItem(R.drawable.common_popup_bulletin, 
                        null, R.string.notification_title_module_bulletin);
                    playlistItems1.add(bulletinItem);
                    appKeys.add(AppType.BULLETIN.getPrefix());
                }

                if (counter.existsResource(R.string.app_space)) {
                    IconMenuItem spaceItem = new IconMenuItem(R.drawable.common_popup_space, 
                        null, R.string.notification_title_module_space);
                    playlistItems1.add(spaceItem);
                    appKeys.add(AppType.SPACE.getPrefix());
                }

                if (counter.existsResource(R.string.app_customapp)) {
                    IconMenuItem customItem = new IconMenuItem(R.drawable.common_popup_customapp, 
                        null, R.string.notification_title_module_customapp);
                    playlistItems1.add(customItem);
                    appKeys.add(AppType.CUSTOMAPP.getPrefix());
                }
            }
            catch (KunaiException kx){
                // On failure the dialog is shown and the entries already added stay in both lists,
                // so the dropdown keeps a partial but consistent set.
                kx.buildDialog(getActivity()).show();
            }
            
        }//end of useApp

        if (useAppMenu)
        {
            try
            {
                // Same lockstep rule as the fixed list: 'all' at position 0, then one entry and
                // one key per loaded app.
                appKeys.clear();
                // 添加「全部」选项
                IconMenuItem allItem1 = new IconMenuItem(R.drawable.common_popup_all, 
                    null, R.string.noti_app_all);
                playlistItems1.add(allItem1);
                appKeys.add(AppType.ALL.getPrefix());

                // 添加应用选项卡
                notificationGroups = new LocalDataSync(getActivity()).loadItems("", true);
                // smallIcons is created in onActivityCreated; this method relies on that having run first.
                smallIcons.clear();

                // A null or empty app list leaves only the 'all' entry.
                if (!KunaiCommonUtil.isCollectionEmpty(notificationGroups))
                {
                    Iterator iterator = notificationGroups.iterator();
                    while (iterator.hasNext())
                    {
                        AppInfo appInfo = (AppInfo) iterator.next();
                        List iconInfoItems = appInfo.getItems();
                        // Stays an empty string when the app has no icon in notify mode.
                        String notifyIcon = "";
                        if (!KunaiCommonUtil.isCollectionEmpty(iconInfoItems))
                        {
                            for (Iterator iconIterator = iconInfoItems.iterator(); iconIterator.hasNext();)
                            {
                                IconInfo iconInfo = (IconInfo) iconIterator.next();
                                // A notify-mode icon becomes the dropdown icon, and continue skips
                                // the small-mode test; with several matches the last path wins.
                                if (iconInfo.getMode() == ListMode.NOTIFY.getCode()) {
                                    notifyIcon = iconInfo.getPath();
                                    continue;
                                }
                                // Small-mode icon paths are stored by app title, so a later entry
                                // with the same title overwrites an earlier one.
                                if (iconInfo.getMode() == ListMode.SMALL.getCode())
                                    smallIcons.put(appInfo.getTitle(), iconInfo.getPath());
                            }
                        }

                        // Built empty and filled with setters: icon URL from the notify path and
                        // title from the app's getUrl value.
                        IconMenuItem appItem = new IconMenuItem(0);
                        // The icon comes from the notify icon path; the app's getUrl() value is its
                        // display title (see getTitleForKey).
                        appItem.setIconUrl(notifyIcon);
                        appItem.setTitle(appInfo.getUrl());

                        String title = appInfo.getTitle();
                        // Falls back to defaultapp when no matcher accepts the title; the checks
                        // run in order and the first match wins, e.g. a title accepted only by
                        // isReportApp gets the multireport icon.
                        int iconRes = R.drawable.defaultapp;
                        if (androidx.core.app.h.e(title))
                            iconRes = R.drawable.common_popup_all;
                        else if(AppTypeMatcher.isScheduleApp(title)){
                            iconRes = R.drawable.common_popup_schedule;
                        }else if(AppTypeMatcher.isMessageApp(title)){
                            iconRes = R.drawable.common_popup_message;
                        }else if(AppTypeMatcher.isWorkflowApp(title)){
                            iconRes = R.drawable.common_popup_workflow;
                        }else if(AppTypeMatcher.isMailApp(title)){
                            iconRes = R.drawable.common_popup_mail;
                        }else if(AppTypeMatcher.isBulletinApp(title)){
                            iconRes = R.drawable.common_popup_bulletin;
                        }else if(AppTypeMatcher.isSpaceApp(title)){
                            iconRes = R.drawable.common_popup_space;
                        }else if(AppTypeMatcher.isCustomApp(title)){
                            iconRes = R.drawable.common_popup_customapp;
                        }else if(AppTypeMatcher.isSpaceDiscussionApp(title) ||
                                 AppTypeMatcher.isSpaceTodoApp(title)){
                            iconRes = R.drawable.common_popup_space;
                        }else if(AppTypeMatcher.isReportApp(title)){
                            iconRes = R.drawable.common_popup_multireport;
                        }
                        
                        // The resource image is set alongside the icon URL from the notify path.
                        appItem.setImageRes(iconRes);

                        playlistItems1.add(appItem);
                        // The key stored is the app title, which getTitleForKey maps back to the
                        // same app's getUrl value for display.
                        appKeys.add(appInfo.getTitle());
                    }
                }// end of  if 应用是否为空
            }//end of try
            catch (KunaiException kx){
                kx.buildDialog(getActivity()).show();
            }
        }// end of useAppMenu
        
        // Called after notificationGroups has been loaded so the dropdown label resolves against
        // the fresh app list.
        String appMenuText = getItemSpacing();
        appMenu = new DropdownTextItem(appMenuText, playlistItems1, 
            new FilterItemClickListener( this));
        appMenu.setLayoutType(6);
        items.add(appMenu);

        IconMenuItem allItem = new IconMenuItem(R.string.noti_all);
        IconMenuItem readItem = new IconMenuItem(R.string.noti_read);
        IconMenuItem unreadItem = new IconMenuItem(R.string.noti_unread);
        // Dropdown order here is all, unread, read, which is not the readFilter numbering (0
        // unread, 1 read, 2 all) used for the title below.
        List playlistItems2 = new ArrayList();
        playlistItems2.add(allItem);
        playlistItems2.add(unreadItem);
        playlistItems2.add(readItem);
        // 根据当前 readFilter 获取对应的标题
        int expandedId = 
            (new int[]{ R.string.noti_unread, R.string.noti_read, 
             R.string.noti_all })[readFilter];
        // The collapsed label follows the current filter, e.g. readFilter 2 picks noti_all and
        // readFilter 0 picks noti_unread.
        DropdownTextItem readExpandedItem = new DropdownTextItem(getString(expandedId), playlistItems2, 
             new NotificationItemClickListener( this));
        readExpandedItem.setLayoutType(7);
        items.add(readExpandedItem);

        // Tapping this item goes through ClickListener; markAllAsRead and confirmReadAll are the
        // static helpers that act on the current list.
        IconMenuItem readAllItem = new IconMenuItem(
            R.drawable.notification_menu_check_all, 
            new ClickListener( this), R.string.notification_all_to_readed);

        readAllItem.setDisplayMode(9);
        items.add(readAllItem);
        IconMenuItem filterItem = new IconMenuItem(
            R.drawable.notification_tool_calendar, new NotificationFilterClickListener( this), R.string.noti_date_filter);
        filterItem.setDisplayMode(9);
        items.add(filterItem);
        // refreshMenu closes any open popup before the base class redraws, then the list is
        // reloaded with the current filters.
        setItems(items);
        refreshMenu();
        loadNotifications();
    }

    /**
     * 此处调取数据库数据
     */
    final void loadNotifications()
    {
        // Starts true and is cleared only after the query returns, so on a KunaiException the
        // list, adapter and refresh indicator are all left as they were.
        boolean errorHappened = true;

        try
        {
            NotificationCounter counter = new NotificationCounter(getActivity());

            // Replaces groups with a new result for the current date range, app key and read
            // filter.
            groups = counter.getNotificationGroups(filterType, moduleKey, readFilter);
            errorHappened = false;
        }
        catch (KunaiException kx)
        {
            kx.buildDialog(getActivity()).show();
        }

        if (!errorHappened)
        {
            // The pull-to-refresh header is completed only after a successful load; on failure it
            // stays in its refreshing state.
            if (refreshLayout.isRefreshing())
                refreshLayout.refreshComplete();

            if (!KunaiCommonUtil.isCollectionEmpty(groups))
            {
                // Flattens the groups' entries in order, skipping groups that have no entries.
                notifications = new ArrayList();
                for (Iterator groupIter = groups.iterator(); groupIter.hasNext();)
                {
                    EntryList group = (EntryList) groupIter.next();
                    if (!KunaiCommonUtil.isCollectionEmpty(group.getEntries()))
                        notifications.addAll(group.getEntries());
                }

                emptyView.setVisibility(View.GONE);
            }
            else
            {
                // Empty state: the change button is shown by default and hidden again below only
                // for the 'all' filter.
                emptyView.setVisibility(View.VISIBLE);
                changeButton.setVisibility(View.VISIBLE);

                // With the read filter (1), the button's label depends on whether moduleKey is a
                // workflow app; with unread (0) it offers the read list.
                if (readFilter == 1)
                {
                    noNotificationText.setText(R.string.workflow_no_read_noti);
                    if (AppTypeMatcher.isWorkflowApp(moduleKey))
                        changeButton.setText(R.string.workflow_unprocessed);
                    else
                        changeButton.setText(R.string.workflow_unread_noti);
                } else if (readFilter == 0)
                {
                    noNotificationText.setText(R.string.workflow_no_unread_noti);
                    changeButton.setText(R.string.workflow_read_noti);
                }
                else
                {
                    noNotificationText.setText(R.string.no_notification);
                    // INVISIBLE rather than GONE, so the button still takes its place in the
                    // layout.
                    changeButton.setVisibility(View.INVISIBLE);
                }

                // The app name and separator line are shown only when a specific app is selected,
                // using the same title lookup as the dropdown.
                if (androidx.core.app.h.e(moduleKey))
                {
                    noAppText.setVisibility(View.INVISIBLE);
                    noLine.setVisibility(View.INVISIBLE);
                }
                else
                {
                    String itemSpacing = getItemSpacing();
                    noAppText.setText(itemSpacing);
                    noAppText.setVisibility(View.VISIBLE);
                    noLine.setVisibility(View.VISIBLE);
                }
            }

            // Regrouping happens only in the all-apps view with results; a single app keeps the
            // groups as NotificationCounter returned them.
            if (androidx.core.app.h.e(moduleKey) && !KunaiCommonUtil.isCollectionEmpty(groups))
            {
                // Sorting before regrouping means each new group keeps TypeComparator order, since
                // entries are appended in list order.
                Collections.sort(notifications, new TypeComparator());
                groups.clear();

                if (filterType == DateRange.ALL)
                {
                    // 按应用重新分组，跳过「全部」
                    int appKeysSize = appKeys.size();
                    // Starts at 1 to skip the 'all' key at position 0; one group is built per
                    // remaining app key that has matches, in dropdown order.
                    for (int i = 1; i < appKeysSize; i++)
                    {
                        String appKey = (String) appKeys.get(i);
                        List matchingNotifications = null;
                        for (Iterator queryIter = notifications.iterator(); queryIter.hasNext();)
                        {
                            NotificationQuery query = (NotificationQuery) queryIter.next();
                            // Both sides are compared without their prefix, using the record's
                            // date field as the notification's app key.
                            String key = ModuleInfo.stripPrefix(
                                query.getItem().getDate());
                            String strippedAppKey = ModuleInfo.stripPrefix(appKey);

                            // With stripped keys x and x.y, either one matches the other, and
                            // equal keys match ignoring case; the startsWith tests are
                            // case-sensitive. An entry can match several app keys and appear in
                            // several groups, and entries that match none are not shown.
                            boolean isMatch = key.equalsIgnoreCase(strippedAppKey) || key.startsWith(strippedAppKey + ".") || strippedAppKey.startsWith(key + ".");
                            if (isMatch)
                            {
                                if (matchingNotifications == null)
                                    matchingNotifications = new ArrayList();
                                
                                matchingNotifications.add(query);
                            }
                        }

                        if (matchingNotifications != null)
                        {
                            // The group title may be an empty string when the key cannot be
                            // resolved.
                            String title = getTitleForKey(appKey);
                            if (!KunaiCommonUtil.isCollectionEmpty(matchingNotifications))
                            {
                                EntryList newGroup = new EntryList();
                                newGroup.setName(title);
                                newGroup.setEntries(matchingNotifications);
                                groups.add(newGroup);
                            }
                        }
                    }
                }
                else
                {
                    // Any range other than ALL puts every entry in one group titled by the range,
                    // e.g. the ordinal 1 constant gets the 'today' title.
                    EntryList defaultGroup = new EntryList();
                    defaultGroup.setName(dateTitles[filterType.ordinal()]);
                    defaultGroup.setEntries(notifications);
                    groups.add(defaultGroup);
                }
            }// if groups.end

            // The adapter receives the same list object that was regrouped in place.
            adapter.setGroups(groups);
            adapter.notifyDataSetChanged();

            // Expands every group, indexes 0 through groupCount - 1, so children are visible
            // without tapping headers.
            int groupCount = adapter.getGroupCount();
            for (int i = 1; i <= groupCount; i++)
                notificationList.expandGroup(i - 1);
        }
    }

    static void cancelModuleNotifications(NotificationListFragment fragment)
    {
        NotificationCounter counter = new NotificationCounter(fragment.getActivity());
        // moduleKey is mapped to a module type, and that type's scope is passed to
        // cancelNotifications.
        AppType appType = LaunchHelper.getModuleTypeOf(fragment.moduleKey);
        counter.cancelNotifications(fragment.getActivity(), appType.getScope());
    }

    /**
     * 非已读列表且有提醒时，全部设为已读
     */
    static void markAllAsRead(NotificationListFragment fragment)
    {
        // Skipped on the read filter (1) and when nothing is loaded; otherwise MarkAllReadTask
        // runs with the fragment and its activity.
        if (fragment.readFilter != 1 && !KunaiCommonUtil.isCollectionEmpty(fragment.groups))
        {
            new MarkAllReadTask(fragment, fragment.getActivity()).execute();
        }
    }

    /**
     * Left empty; the toolbar items are built and set in layoutItems instead.
     */
    @Override
    public void populateItems(List items)
    {
    }

    @Override
    public synchronized void refreshMenu()
    {
        // Any open dropdown popup is closed before the base class refreshes the menu.
        OverflowMenuBase.closePopup(this);
        super.refreshMenu();
    }

    @Override
    public void onReturnToPage()
    {
        // Coming back to this page rebuilds the toolbar and, through it, reloads the list, so
        // changes made in a detail page show up.
        layoutItems();
    }

    @Override
    public void onResume()
    {
        notifyMenuHidden();
        super.onResume();
    }

    @Override
    public void onClick(View view)
    {
        // The view's tag carries the data item, and its id chooses between the follow page and the
        // detail page.
        Object tag = (Object)view.getTag();
        int id = view.getId();
        handleItemClick(tag, id);
    }

    /**
     * 创建提醒列表，不恢复已保存的已读筛选状态
     */
    public static final NotificationListFragment newInstance(String module)
    {
        NotificationListFragment notificationListFragmentNew = new NotificationListFragment();
        Bundle args = new Bundle();
        args.putString(TRANS_KEY_NOTIFICATION_MODULE, module);
        // false keeps onCreate from restoring the saved filter, so instances from this factory
        // start on the unread list.
        args.putBoolean(KEY_IS_READ, false);
        // readFilter is not set here; onCreate reads these arguments before the fragment builds
        // its views.
        notificationListFragmentNew.setArguments(args);
        return notificationListFragmentNew;
    }

    /**
     * A list that starts on the read filter given.
     */
    public static final NotificationListFragment newInstance(String module, boolean isRead)
    {
        // Passing true does not choose a filter directly; it makes onCreate restore the value
        // stored by saveReadFilter, or 0 if none is stored.
        NotificationListFragment fragment = newInstance(module);
        fragment.getArguments().putBoolean(KEY_IS_READ, isRead);
        return fragment;
    }

    /**
     * Static accessor so listener and adapter classes can resolve an app key to its display title.
     */
    static String resolveTitle(NotificationListFragment fragment, String key)
    {
        return fragment.getTitleForKey(key);
    }

    /**
     * 显示基础界面
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        // Every view field is bound here, and loadNotifications uses refreshLayout, emptyView and
        // the empty-state views, so it must not run before this method.
        refreshLayout = (PtrFrameLayout) v.findViewById(
                R.id.store_house_ptr_frame);
        notificationList = (ExpandableListView) v.findViewById(
                R.id.notification_list);
        // Child taps go to ChildClickListener2 and group header taps to
        // ConsumeGroupClickListener2.
        notificationList.setOnChildClickListener( new ChildClickListener2( this));
        notificationList.setOnGroupClickListener(
                new ConsumeGroupClickListener2( this));

        adapter = new NotificationListAdapter( this);
        notificationList.setAdapter(adapter);

        noAppText = (TextView) v.findViewById(R.id.no_app_name);
        noLine = v.findViewById(R.id.no_line);
        noNotificationText = (TextView) v.findViewById(R.id.no_notification);
        changeButton = (Button) v.findViewById(R.id.no_change);
        emptyView = (ObservableScrollView) v.findViewById(R.id.empty);

        changeButton.setOnClickListener(new ToggleClickListener( this));
        refreshHeader = new CustomTextHeader(getActivity(), null);
        // Adds 20 dp of top and bottom padding, converted to pixels for the current screen
        // density.
        refreshHeader.setPadding(0, KunaiCommonUtil.dpToPx(getActivity(), 20), 0, KunaiCommonUtil.dpToPx(getActivity(), 20));
        // Fills the module's name into the localized syncing format string shown in the pull
        // header.
        String textToSync = String.format(getString(R.string.syncing), getString(R.string.module_notification));
        refreshHeader.setSyncInfo(textToSync);
        // The refresh header closes over 500 ms; the header is also registered as a UI handler so
        // it follows pull state.
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setHeaderView((View) refreshHeader);
        refreshLayout.addPtrUIHandler((PtrUIHandler) refreshHeader);
        refreshLayout.setPtrHandler(new RefreshHandler2( this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Stays false without arguments, so readFilter keeps its default 0 (unread).
        boolean isScheduleTrans = false;

        // 获取应用提醒传递属性
        Bundle args = getArguments();
        if (args != null)
        {
            // getString yields null when the argument is absent, leaving moduleKey null.
            moduleKey = args.getString(TRANS_KEY_NOTIFICATION_MODULE);
            isScheduleTrans = args.getBoolean(KEY_IS_READ);
        }

        if (isScheduleTrans)
        {
            // Restores the filter from the same name and key that saveReadFilter writes to, with 0
            // as the default.
            readFilter = androidx.core.app.h.a("NotificationList", "isRead", 0, getActivity());
        }

        // The arguments are read first, so readFilter and moduleKey are set before the base
        // class's onCreate runs.
        super.onCreate(savedInstanceState);
    }

    /**
     * 根据点击的数据类型跳转到对应页面
     */
    private void handleItemClick(Object data, int viewId)
    {
        // Dispatches on the item's runtime type. Each branch hides this fragment and adds the
        // target to R.id.container on the back stack, so Back returns here; items of other types
        // are ignored.
        if (data instanceof EventBean)
        {
            EventBean bean = (EventBean) data;
            // The item_hasfollow view opens the follow page; any other view id opens the detail
            // page.
            if (R.id.item_hasfollow == viewId)
            {
                // 初始化日程变量的参数
                Bundle params = androidx.core.app.h.a(getActivity(), bean);
                // 设置返回栈
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // 跳转到 ScheduleFollowFragment
                transaction.addToBackStack(null);
                transaction.hide(this);
                Fragment fragment = 
                    ScheduleFollowFragment.newInstance(params);
                transaction.add(R.id.container, fragment);
                // commitAllowingStateLoss avoids an IllegalStateException when the state is
                // already saved, at the cost of the transaction being lost if the activity is
                // restored.
                transaction.commitAllowingStateLoss();
            }
            else
            {
                // Detail parameters are built from the event plus a 0L value.
                Bundle params = androidx.core.app.h.a(getActivity(), bean, 0L);
                FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
                transaction2.addToBackStack(null);
                transaction2.hide(this);
                Fragment fragment2 = ScheduleDetailFragment.newInstance(params);
                transaction2.add(R.id.container, fragment2);
                transaction2.commitAllowingStateLoss();
            }
        }
        else if (data instanceof CommentItem)
        {
            CommentItem item = (CommentItem) data;
            if (R.id.item_hasfollow == viewId)
            {
                Bundle params = androidx.core.app.h.a(getActivity(), item);
                // 设置返回栈
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // 跳转到 MessageFollowFragment
                transaction.addToBackStack(null);
                transaction.hide(this);
                Fragment fragment = 
                    MessageFollowFragment.newInstance(params);
                transaction.add(R.id.container, fragment);
                transaction.commitAllowingStateLoss();
            }
            else//此处跳转信息的详情
            {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                transaction.hide(this);
                // The second flag is true when the item is read or its update time is earlier
                // than its creation time.
                Fragment fragment = 
                    MessageDetailFragment.newInstance(item.getId(), item.isRead() || item.getModifiedDatetime() < item.getTimestamp(),item.isRead(), 0, null, "");
                transaction.add(R.id.container, fragment);
                transaction.commitAllowingStateLoss();
            }
        }
        else if (data instanceof NotificationQuery)
        {
            NotificationQuery query = (NotificationQuery) data;
            MailRecord record = query.getItem();
            String kind = record.getCc();
            ChangeOperation op = ChangeOperation.DELETE;
            // When cc is "2", only records whose from is "0" react: an alert shows the date field
            // as the title and the title field as the message, then the list reloads. Other from
            // values do nothing.
            if ("2".equals(kind))
            {
                String kindFrom = record.getFrom();
                if ("0".equals(kindFrom))
                {
                    String date = record.getDate();
                    String title = record.getTitle();
                    KunaiCommonUtil.showAlertDialog(getActivity(), date, title, null);
                    loadNotifications();
                }
            }
            else
            {
                URL url;
                try
                {
                    NotificattionInfo info;
                    // A query with no record opens nothing.
                    if (query.getItem() != null)
                    {
                        MailRecord item = query.getItem();
                        String urlStr = item.getPriority();
                        
                        int connectionMode = 
                            androidx.core.app.h.a("connectionMode", 0, getActivity());
                        if (0 == connectionMode)
                        {
                            // 使用当前服务地址替换提醒地址的协议、主机和端口
                            URL urlBase = new URL(androidx.core.app.h.a("BaseService", "", getActivity()));
                            URL urlCur = new URL(urlStr);
                            StringBuilder refStr = new StringBuilder();
                            // URL.getFile excludes the fragment, so it is re-added only when one
                            // exists.
                            if (!androidx.core.app.h.e(urlCur.getRef()))
                                refStr.append("#").append(urlCur.getRef());
                            
                            // A base URL with no explicit port gives -1 here, which makes the new
                            // URL use the protocol's default port.
                            url = new URL(urlBase.getProtocol(), urlBase.getHost(), urlBase.getPort(), urlCur.getFile() + refStr.toString());
                            urlStr = url.toString();
                        }
                        else
                        {
                            urlStr = item.getPriority();
                        }

                        // Only records whose from is "0" pass notification details to the browser:
                        // date as title, title as body and note as URL; others pass null.
                        if ("0".equals(item.getFrom()))
                        {
                            info = new NotificattionInfo();
                            info.setTitle(item.getDate());
                            info.setBody(item.getTitle());
                            info.setUrl(item.getNote());
                        }
                        else
                            info = null;

                        // Conversion runs after any host rewrite, on the final URL string.
                        urlStr = KunaiCommonUtil.convertServiceUrl(urlStr, true);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.addToBackStack(null);
                        transaction.hide(this);
                        Fragment fragment = new BrowserFragment();

                        Bundle browserArgs = new Bundle();
                        browserArgs.putString("HOMEPAGE", urlStr);
                        browserArgs.putParcelable("NOTIF", info);
                        fragment.setArguments(browserArgs);

                        transaction.add(R.id.container, fragment);
                        transaction.commitAllowingStateLoss();
                    }
                }
                catch (Exception e)
                {
                    // Any failure, such as a malformed base or notification URL, is logged and no
                    // page is opened.
                    Logger.warning(e);
                }
            }
        }
        else if (data instanceof Petition)
        {
            Petition subject = (Petition) data;
            // Collects the ids of every workflow item in the current flat list, in list order, and
            // passes them to the detail page with the tapped one's id.
            ArrayList ids = new ArrayList();
            for (Iterator iter = notifications.iterator(); iter.hasNext();)
            {
                NotificationQuery query = (NotificationQuery) iter.next();
                if (query.getData() != null && query.getData() instanceof Petition)
                    ids.add(((Petition) query.getData()).getId());
            }

            FragmentTransaction workflowTransaction = getFragmentManager().beginTransaction();
            // A named back-stack entry, unlike the other branches, so this transaction can be
            // popped by its name.
            workflowTransaction.addToBackStack("WFDetailBackStack");
            workflowTransaction.hide(this);
            workflowTransaction.add(R.id.container, 
                WorkflowDetailFragment.newInstance(subject.getId(), ids));
            workflowTransaction.commitAllowingStateLoss();
            return;
        }
        else if (data instanceof MailMessage)
        {
            MailMessage message = (MailMessage) data;
            // Mail ids are taken from getAddress on every mail item in the list, with the tapped
            // message's address as masterId.
            ArrayList<String> ids = new ArrayList<String>();
            for (Iterator iter = notifications.iterator(); iter
                    .hasNext();)
            {
                NotificationQuery query = (NotificationQuery) iter.next();
                if (query.getData() != null && query.getData() instanceof MailMessage)
                    ids.add(((MailMessage) query.getData()).getAddress());
            }

            Bundle args = new Bundle();
            args.putString("masterId", message.getAddress());
            args.putStringArrayList("mailIdList", ids);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.hide(this);
            Fragment fragment = MailDetailFragment.newInstance(args);

            transaction.add(R.id.container, fragment);
            // Plain commit here, so it throws IllegalStateException if called after the activity
            // has saved its state.
            transaction.commit();
            return;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Options menu participation is declared before the base class handles activity creation.
        setHasOptionsMenu(true);
        super.onActivityCreated(savedInstanceState);
        // Created here because layoutItems clears and fills it in the server app-list mode;
        // calling layoutItems earlier would fail.
        smallIcons = new HashMap();
        // Starts on ALL, so the first all-apps load groups results by app rather than by date.
        filterType = DateRange.ALL;

        String currentDay = getString(R.string.notification_title_date_today);
        String yesterday = getString(R.string.notification_title_date_yesterday);
        String currentWeek = getString(R.string.notification_title_date_curweek);
        String previousWeek = getString(R.string.notification_title_date_preweek);
        
        // Order: all, today, yesterday, this week, last week, matching filterType ordinals used in
        // loadNotifications.
        dateTitles =
            (new String[] { 
                getString(R.string.notification_title_date_all), currentDay, yesterday, 
                currentWeek, previousWeek });
    }

    /**
     * 显示布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, 
        ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false leaves attaching the inflated view to the fragment framework.
        View view = inflater.inflate(R.layout.app_notification, container, false);
        return view;
    }

    /**
     * 根据应用 key 获取对应标题
     */
    private String getTitleForKey(String key)
    {
        // Remains an empty string when nothing matches, which callers use to fall back or to show
        // a blank title.
        String title = "";
        // Equivalent to useAppMenu being true and the helper check on key being false. That case
        // searches the loaded apps; every other case uses the fixed resource titles.
        if (!(!useAppMenu || androidx.core.app.h.e(key)))
        {
            if (!KunaiCommonUtil.isCollectionEmpty(notificationGroups))
            {
                Iterator iter = notificationGroups.iterator();

                while (iter.hasNext())
                {
                    AppInfo appInfo = (AppInfo) iter.next();
                    // Returns the first app whose title equals the key exactly and uses its getUrl
                    // value as the display title.
                    if (key.equals(appInfo.getTitle()))
                    {
                        title = appInfo.getUrl();
                        break;
                    }
                }

            }
        }
        else
        {
            int appResId;
            // Also reached with useAppMenu set when the helper check on key is true, giving the
            // 'all' title.
            if (androidx.core.app.h.e(key)){
                appResId = R.string.noti_app_all;
            }else if(AppTypeMatcher.isScheduleApp(key)){
                appResId = R.string.notification_title_module_schedule;
            }else if(AppTypeMatcher.isMessageApp(key)){
                appResId = R.string.notification_title_module_message;
            }else if(AppTypeMatcher.isWorkflowApp(key)){
                appResId = R.string.notification_title_module_workflow;
            }else if(AppTypeMatcher.isMailApp(key)){
                appResId = R.string.notification_title_module_mail;
            }else if(AppTypeMatcher.isBulletinApp(key)){
                appResId = R.string.notification_title_module_bulletin;
            }else if(AppTypeMatcher.isSpaceApp(key)){
                appResId = R.string.notification_title_module_space;
            }else if(AppTypeMatcher.isCustomApp(key)){
                appResId = R.string.notification_title_module_customapp;
            }else{
                // Unrecognized keys get -1, so title stays an empty string.
                appResId = -1;
            }
            if (appResId > 0)
                title = getString(appResId);
        }
        return title;
    }

}
