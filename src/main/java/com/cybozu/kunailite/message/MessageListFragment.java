package com.cybozu.kunailite.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.CommentInfo;
import com.cybozu.kunailite.message.bean.CommentItem;
import com.cybozu.kunailite.message.store.MessageStore;
import com.cybozu.kunailite.prefs.MessageListUsageLogger;
import com.cybozu.kunailite.ui.schedule.OverflowMenuBase;
import com.cybozu.kunailite.ui.toolbar.DrawerToggleItem;
import com.cybozu.kunailite.ui.toolbar.FolderHeaderItem;
import com.cybozu.kunailite.ui.toolbar.ListItemWrapper;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;
import com.cybozu.kunailite.ui.toolbar.NotificationBadgeItem;
import com.cybozu.kunailite.ui.view.CustomTextHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * Shows folders and messages of the current folder. navigationStack holds one NavigationState per
 * opened folder, and back returns to the previous entry.
 */
public class MessageListFragment extends OverflowMenuBase implements
        View.OnClickListener {

    private DrawerToggleItem drawerToggleItem;

    PtrFrameLayout pullRefreshLayout;
    ListView messageListView;
    MessageListAdapter messageAdapter;
    FolderHeaderItem folderMenuItem;
    FolderListAdapter folderAdapter;
    NotificationBadgeItem syncMenuItem;
    IconMenuItem syncToggleItem;
    // configurable params
    String folderId, folderName;
    int folderType, unreadCount;
    boolean folderSyncEnabled;
    boolean notificationEnabled;
    String moduleId;

    /**
     * Set on creation so that the first applied load pushes the starting folder as the bottom
     * stack entry.
     */
    boolean pendingPush;

    /**
     * folders and messages are copied into folderList and messageList by populateFields; the adapter
     * reads only the latter two.
     */
    List folders, messages;

    List folderItems = new ArrayList<>();

    List displayFolders = new ArrayList<>();

    List listItems = new ArrayList<>();

    List folderList, messageList;

    /**
     * onBackPressed treats a single entry as the root folder.
     */
    final Stack navigationStack = new Stack<>();

    LoadMessageTask4 loadTask;

    /**
     * The unread count is read only when both the app-wide and the module notification settings
     * are on; otherwise it is zeroed.
     */
    static void populateDateRecords(MessageListFragment fragment) throws KunaiException {
        RecordSyncRepository moduleSetting = new RecordSyncRepository(fragment.getActivity(),
                AppType.MESSAGE);
        boolean appNotification = moduleSetting.existsResource(R.string.app_notification);
        boolean moduleNotification = new ModuleMenuStore(fragment.getActivity())
                .isEnabledFor(fragment.moduleId);
        fragment.notificationEnabled = appNotification && moduleNotification;
        if (fragment.notificationEnabled) {
            fragment.unreadCount = moduleSetting.getCount(fragment.moduleId);
        } else {
            fragment.unreadCount = 0;
        }
    }

    /**
     * Applies the loaded state to the toolbar and both lists, then ends the pull-to-refresh.
     */
    static void populateFields(MessageListFragment fragment) {
        fragment.setItemText(fragment.folderMenuItem, fragment.folderName);
        fragment.syncMenuItem.setBadgeText(KunaiCommonUtil.formatBadgeCount(fragment.unreadCount));
        fragment.syncMenuItem.setEnabled(fragment.notificationEnabled);
        List list = fragment.getItems();
        // The sync toggle is rebuilt on every call, and any earlier instance is removed first so
        // it appears only once.
        if (fragment.folderSyncEnabled) {
            if (list.contains(fragment.syncToggleItem)) {
                list.remove(fragment.syncToggleItem);
            }
            FolderNotSyncListener syncOffListener = new FolderNotSyncListener(fragment);
            (fragment.syncToggleItem = new IconMenuItem(R.drawable.common_menu_sync_off,
                    syncOffListener, R.string.not_sync_this_folder)).setDisplayMode(9);
            // Appended, then swapped with the previous last entry, e.g. [a, b, toggle] becomes [a,
            // toggle, b]; the list needs at least two entries here.
            list.add(fragment.syncToggleItem);
            // keep the sync toggle before the last menu entry
            Collections.swap(list, list.size() - 1, list.size() - 2);
        } else {
            list.remove(fragment.syncToggleItem);
        }
        fragment.refreshMenu();
        // Only the first call after creation pushes an entry; later loads leave the stack as it
        // is.
        if (fragment.pendingPush) {
            NavigationState state = fragment.dismissPopup();
            fragment.navigationStack.add(state);
            fragment.pendingPush = false;
        }
        // Lists bound to the adapters are cleared and refilled in place, so the same instances
        // stay bound.
        fragment.displayFolders.clear();
        if (!KunaiCommonUtil.isCollectionEmpty(fragment.folderItems)) {
            fragment.displayFolders.addAll(fragment.folderItems);
        }
        fragment.listItems.clear();
        for (CommentInfo commentInfo : (List<CommentInfo>) fragment.displayFolders) {
            fragment.listItems.add(new ListItemWrapper(commentInfo));
        }
        fragment.folderAdapter.notifyDataSetChanged();
        fragment.folderList.clear();
        fragment.messageList.clear();
        if (!KunaiCommonUtil.isCollectionEmpty(fragment.folders)) {
            fragment.folderList.addAll(fragment.folders);
        }
        if (!KunaiCommonUtil.isCollectionEmpty(fragment.messages)) {
            fragment.messageList.addAll(fragment.messages);
        }
        fragment.messageAdapter.notifyDataSetChanged();
        fragment.messageListView.setVisibility(View.VISIBLE);
        fragment.pullRefreshLayout.refreshComplete();
    }

    /**
     * Returns a NavigationState snapshot of the current folder fields and changes nothing else.
     */
    final NavigationState dismissPopup() {
        NavigationState state = new NavigationState(this);
        state.folderId = this.folderId;
        state.folderType = this.folderType;
        state.syncEnabled = this.folderSyncEnabled;
        state.folderName = this.folderName;
        return state;
    }

    /**
     * Opens the message settings screen for this module, marked as opened from the list.
     */
    static void clickActionItem(MessageListFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("apps_module_id", fragment.moduleId);
        bundle.putBoolean("is_from_list", true);
        androidx.core.app.h.a(fragment.getActivity(),
                "com.cybozu.kunailite.base.MessageSettingActivity", bundle);
    }

    /**
     * With only the root entry left, returns false so the caller handles back. Otherwise the
     * current entry is dropped and the previous folder is restored and reloaded.
     */
    @Override
    public boolean allowsBackNavigation() {
        if (navigationStack.size() == 1) {
            return false;
        } else {
            navigationStack.pop();
            NavigationState state = (NavigationState) navigationStack.peek();
            this.folderName = state.folderName;
            this.folderId = state.folderId;
            this.folderType = state.folderType;
            this.folderSyncEnabled = state.syncEnabled;
            this.loadMessages((CommentInfo) null);
            return true;
        }
    }

    @Override
    public void onReturnToPage() {
        this.refreshMenu();
        this.loadMessages((CommentInfo) null);
    }

    /**
     * Dispatches by view id. The tags set in MessageListItemHolder.bindItem supply the item.
     */
    @Override
    public void onClick(View view) {
        if (R.id.ms_message_follow == view.getId()) {
            @SuppressWarnings("unchecked")
            CommentItem commentItem = (CommentItem) view.getTag();
            if (commentItem.getFollowCount() == 0) {
                MessageListUsageLogger.getInstance().record(
                        "MessageListCommentAdd", "", this.getActivity());
            } else {
                MessageListUsageLogger.getInstance().record(
                        "MessageListCommentList", "", this.getActivity());
            }
            Bundle fragmentParam = new Bundle();
            fragmentParam.putString("masterId",
                    commentItem.getId());
            // Treated as read when flagged read or when no follow is newer than the last read one.
            fragmentParam.putBoolean("isRead",
                    commentItem.isRead() || commentItem.getReadFollowNo() >= commentItem.getLatestFollowNo());
            fragmentParam.putBoolean("isSnapshot",
                    commentItem.isSnapshot());
            // Both flags come from the same check. Adding a follow from the detail screen also
            // needs a non-snapshot item with no follows.
            boolean isNeedConfirm = !androidx.core.app.h.a(commentItem, this.folderType);
            fragmentParam.putBoolean("isNeedConfirm", isNeedConfirm);
            fragmentParam
                    .putBoolean(
                            "isAddFollow_from_detail",
                            androidx.core.app.h.a(commentItem, this.folderType)
                                    && !commentItem.isSnapshot()
                                    && commentItem.getFollowCount() <= 0);
            androidx.fragment.app.FragmentTransaction localFragmentTransaction = this
                    .getFragmentManager().beginTransaction();
            localFragmentTransaction.addToBackStack(null);
            localFragmentTransaction.hide(this);
            localFragmentTransaction.add(
                    R.id.container,
                    MessageFollowFragment
                            .newInstance(fragmentParam));
            localFragmentTransaction.commit();
        } else if (R.id.ms_message_list_item == view.getId()) {
            @SuppressWarnings("unchecked")
            CommentItem commentItem = (CommentItem) view.getTag();
            androidx.fragment.app.FragmentTransaction localFragmentTransaction = this
                    .getFragmentManager().beginTransaction();
            localFragmentTransaction.addToBackStack(null);
            localFragmentTransaction.hide(this);
            localFragmentTransaction
                    .add(R.id.container,
                            MessageDetailFragment
                                    .newInstance(commentItem.getId(), commentItem.isRead() || commentItem.getReadFollowNo() < commentItem.getLatestFollowNo(),
                                            commentItem.isRead(),//to judge whether user has read it.
                                            this.folderType, null, this.folderId
                                    ));
            localFragmentTransaction.commit();
        } else if (R.id.ms_folder_leftimage == view.getId()) {
            // The left image loads with the folder's CommentInfo and pushes no stack entry, unlike
            // a row click, which opens the folder.
            this.loadMessages((CommentInfo) view.getTag());
        } else if (R.id.ms_folder_list_item == view.getId()) {
            @SuppressWarnings("unchecked")
            CommentInfo commentInfo = (CommentInfo) view.getTag();
            this.openFolder(commentInfo);
        } else if (R.id.sync_btn == view.getId()) {
            // The sync button always turns sync on for the current folder.
            MessageListUsageLogger.getInstance().record("MessageListFolderSync", "",
                    this.getActivity());
            this.setSyncEnabled(true);
        }
    }

    static void toggleFolder(MessageListFragment fragment, CommentInfo commentInfo) {
        fragment.loadMessages(commentInfo);
    }

    static void selectFolder(MessageListFragment fragment, CommentInfo commentInfo) {
        fragment.openFolder(commentInfo);
    }

    /**
     * Builds the list screen for the given module, read back in onCreate.
     */
    public static MessageListFragment newInstance(String moduleId) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putString("apps_module_id", moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle fragmentParam = this.getArguments();
        if (fragmentParam != null) {
            this.moduleId = fragmentParam.getString("apps_module_id");
        }
        // Makes the first populateFields call push the initial NavigationState.
        this.pendingPush = true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater,
                                          ViewGroup viewgroup, Bundle savedInstanceState) {
        View view = layoutinflater.inflate(
                R.layout.message_message_list, viewgroup, false);
        return view;
    }

    /**
     * Persists the not-sync flag first. The field and the top stack entry change only if that
     * succeeds, then the list reloads. On KunaiException a dialog is shown instead.
     */
    public void setSyncEnabled(boolean enabled) {
        try {
            MessageStore messageStore = new MessageStore(this.getActivity().getApplicationContext());
            messageStore.setFolderNotSync(this.folderId, !enabled);
            this.folderSyncEnabled = enabled;
            ((NavigationState) this.navigationStack.peek()).syncEnabled = this.folderSyncEnabled;
            this.loadMessages((CommentInfo) null);
        } catch (KunaiException kunaiappexception) {
            kunaiappexception.buildDialog(this.getActivity().getApplicationContext()).show();
        }
    }

    /**
     * Cancels any running load, so only the newest task is live.
     */
    private void loadMessages(CommentInfo commentinfo) {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadMessageTask4(this, this.getActivity());
        loadTask.execute(commentinfo);
    }

    @Override
    public void onViewCreated(View view,
                                  Bundle savedInstanceState) {
        messageListView = (ListView) view
                .findViewById(R.id.ms_message_list);

        pullRefreshLayout = (PtrFrameLayout)view.findViewById(R.id.store_house_ptr_frame);
        final CustomTextHeader header = new CustomTextHeader(getActivity(), null);
        // 20 dp of padding above and below the header.
        header.setPadding(
                0,
                KunaiCommonUtil.dpToPx(getActivity(), 20),
                0,
                KunaiCommonUtil.dpToPx(getActivity(), 20));
        header.setSyncInfo(String.format(getString(R.string.syncing), getString(R.string.module_message)));

        pullRefreshLayout.setDurationToCloseHeader(500);
        pullRefreshLayout.setHeaderView((View) header);
        pullRefreshLayout.addPtrUIHandler((in.srain.cube.views.ptr.PtrUIHandler) header);
        pullRefreshLayout.setPtrHandler(new PullRefreshHandler(this));
    }

    /**
     * setAdapter asks getCount, which reads folderList and messageList, so both lists must exist
     * first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        this.setHasOptionsMenu(true);
        this.folderList = new ArrayList();
        this.messageList = new ArrayList();
        this.folders = new ArrayList();
        this.messages = new ArrayList();
        this.messageAdapter = new MessageListAdapter(this);
        this.messageListView.setAdapter(this.messageAdapter);
        this.folderAdapter = new FolderListAdapter(this,new FolderClickListener(this));

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean forCollection) {
        super.onHiddenChanged(forCollection);
    }

    /**
     * Order matters: populateFields swaps the sync toggle in front of the last entry added here,
     * settingsItem.
     */
    @Override
    public void populateItems(List list) {
        list.add(drawerToggleItem = createDrawerItem(R.drawable.ic_drawer, (View.OnClickListener) this.getActivity()));

        this.folderMenuItem = new FolderHeaderItem(" ", this.listItems,
                null);
        this.folderMenuItem.setLayoutType(6);
        this.folderMenuItem.setAdapter(this.folderAdapter);
        list.add(folderMenuItem);

        NotificationClickListener navigationlistener = new NotificationClickListener(this);
        String formatBadgeCount = KunaiCommonUtil.formatBadgeCount(0);
        list.add(syncMenuItem = new NotificationBadgeItem(navigationlistener, formatBadgeCount));

        AddMessageClickListener addListener = new AddMessageClickListener(this);
        MenuEntry addMenuItem = new IconMenuItem(R.drawable.common_tool_add, addListener, R.string.message_mail_compose);
        addMenuItem.setDisplayMode(8);
        list.add(addMenuItem);

        MessageSearchClickListener searchListener = new MessageSearchClickListener(this);
        MenuEntry searchItem = new IconMenuItem(R.drawable.common_tool_search, searchListener, R.string.message_mail_search);
        searchItem.setDisplayMode(8);
        list.add(searchItem);

        ActionClickListener actionListener = new ActionClickListener(this);
        MenuEntry settingsItem = new IconMenuItem(R.drawable.common_tool_setting, actionListener, R.string.settings);
        settingsItem.setDisplayMode(9);
        list.add(settingsItem);
    }

    /**
     * Reloads only on -1 and 0, RESULT_OK and RESULT_CANCELED in Android; any other code is
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != -1 && resultCode != 0) {
            return;
        }
        this.loadMessages((CommentInfo) null);
    }

    /**
     * Opening a folder pushes a new entry, so back returns to the folder shown before.
     */
    private void openFolder(CommentInfo commentInfo) {
        this.folderName = commentInfo.getName();
        this.folderId = commentInfo.getId();
        this.folderType = commentInfo.getType();
        this.folderSyncEnabled = commentInfo.isSyncEnabled();
        this.navigationStack.add(this.dismissPopup());
        this.loadMessages((CommentInfo) null);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.notifyMenuHidden();
    }

    /**
     * The pending load is cancelled before the superclass call.
     */
    @Override
    public void onPause() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        listItems = null;
        super.onDestroy();
    }

}
