/*
 * Shows a list titled by R.string.favorite_list that mixes schedule, message and mail entries. A
 * ScheduleListLoadTask fills it; one is started on each resume and cancelled on pause.
 * onActivityCreated resolves a title and id for each of the three apps from locally synced app
 * info, falling back to string resources, and binds a NotificationListAdapter2 to the items list.
 * refreshList switches between the list and an empty layout, and in display mode 0 it gives the
 * adapter a sorted copy. A click on a tagged row hides this fragment and adds a detail or follow
 * fragment on the back stack.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.model.AppInfo;
import com.cybozu.kunailite.base.model.IconInfo;
import com.cybozu.kunailite.base.sync2.LocalDataSync;
import com.cybozu.kunailite.common.bean.Timestamped;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.AppTypeMatcher;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.mail.MailDetailFragment;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.message.MessageDetailFragment;
import com.cybozu.kunailite.message.MessageFollowFragment;
import com.cybozu.kunailite.message.bean.CommentItem;
import com.cybozu.kunailite.message.bean.MessageDetailData;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoriteListFragment extends OverflowMenuBase implements View.OnClickListener {
    LinearLayout emptyLayout;
    ListView listView;
    NotificationListAdapter2 adapter;
    ScheduleListLoadTask loadTask;
    /**
     * Holds ListItemData entries; refreshList and toListItems both treat the elements as
     * ListItemData.
     */
    List items = new ArrayList();
    /**
     * 0 selects the sorted app display, which has the star_menu_separate_app icon and the
     * favorites_app_display label; any other value shows items in their stored order.
     */
    int displayMode = 1;
    /**
     * The three titles take the matching app's getUrl() value, and the three ids take the id of
     * its first icon item. An id stays null when no matching app is found.
     */
    String scheduleTitle = null;
    String scheduleId = null;
    String messageTitle = null;
    String messageId = null;
    String mailTitle = null;
    String mailId = null;

    /**
     * Static and called with the fragment, so listView, emptyLayout and adapter must already be
     * set by onViewCreated and onActivityCreated.
     */
    static void refreshList(FavoriteListFragment fragment) {
        if (!KunaiCommonUtil.isCollectionEmpty(fragment.items)) {
            fragment.listView.setVisibility(View.VISIBLE);
            fragment.emptyLayout.setVisibility(View.GONE);
            if (fragment.displayMode == 0) {
                // In app display mode the adapter gets a sorted copy of the items.
                NotificationListAdapter2 listAdapter = fragment.adapter;
                // Each entry is rebuilt from its info, key and position, so sorting reorders only
                // the copy and never fragment.items.
                List sortedItems = new ArrayList();
                if (!KunaiCommonUtil.isCollectionEmpty(fragment.items)) {
                    for (ListItemData item : (List<ListItemData>) fragment.items) {
                        sortedItems.add(new ListItemData(fragment, item.getInfo(), item.getKey(), item.getPosition()));
                    }
                }
                // The order comes from CandidateComparator.
                Collections.sort(sortedItems, new CandidateComparator(fragment, null));
                listAdapter.setItems(sortedItems);
            } else {
                // In every other mode the adapter shares the items list itself.
                fragment.adapter.setItems(fragment.items);
            }
        } else {
            // When there are no items, only the empty layout is visible. The badge update and the
            // adapter refresh below still run.
            fragment.emptyLayout.setVisibility(View.VISIBLE);
            fragment.listView.setVisibility(View.GONE);
        }
        fragment.updateBadge();
        fragment.adapter.notifyDataSetChanged();
    }

    /**
     * Wraps each bean in a ListItemData that shares one title and type. An empty input gives an
     * empty list rather than null.
     */
    static List toListItems(FavoriteListFragment fragment, List list, String title, int type) {
        List result = new ArrayList();
        if (!KunaiCommonUtil.isCollectionEmpty(list)) {
            for (Timestamped bean : (List<Timestamped>) list) {
                result.add(new ListItemData(fragment, bean, title, type));
            }
        }
        return result;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // These views are looked up here because onActivityCreated and refreshList both use them
        // later.
        this.listView = (ListView) rootView.findViewById(R.id.favorite_list);
        this.emptyLayout = (LinearLayout) rootView.findViewById(R.id.favorite_no_data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The synced-app lookup runs only when isApiAtLeast130 returns true. Otherwise every title
        // comes from the resource fallbacks below, and every id stays null.
        if (LaunchHelper.isApiAtLeast130(getActivity())) {
            LocalDataSync localDataSync = new LocalDataSync(getActivity());
            try {
                List<AppInfo> tmpappList = localDataSync.loadAll();
                if (!KunaiCommonUtil.isCollectionEmpty(tmpappList)) {
                    for (AppInfo app : tmpappList) {
                        // Apps are matched by title. A later match overwrites an earlier one, and
                        // each matched app must have at least one item, and that item must be an
                        // IconInfo.
                        if (AppTypeMatcher.isScheduleApp(app.getTitle())) {
                            this.scheduleTitle = app.getUrl();
                            this.scheduleId = ((IconInfo) app.getItems().get(0)).getId();
                        } else if (AppTypeMatcher.isMessageApp(app.getTitle())) {
                            this.messageTitle = app.getUrl();
                            this.messageId = ((IconInfo) app.getItems().get(0)).getId();
                        } else if (AppTypeMatcher.isMailApp(app.getTitle())) {
                            this.mailTitle = app.getUrl();
                            this.mailId = ((IconInfo) app.getItems().get(0)).getId();
                        }
                    }
                }
            } catch (KunaiException e) {
                // A load failure shows a dialog, but the method goes on to the fallbacks and
                // adapter setup.
                e.buildDialog(getActivity()).show();
            }
        }
        // Any title for which h.e returns true is replaced by the module's title string resource.
        if (androidx.core.app.h.e(this.scheduleTitle)) {
            this.scheduleTitle = getActivity().getString(LaunchHelper.getModuleTitleRes(AppType.SCHEDULE));
        }
        if (androidx.core.app.h.e(this.messageTitle)) {
            this.messageTitle = getActivity().getString(LaunchHelper.getModuleTitleRes(AppType.MESSAGE));
        }
        if (androidx.core.app.h.e(this.mailTitle)) {
            this.mailTitle = getActivity().getString(LaunchHelper.getModuleTitleRes(AppType.MAIL));
        }
        // The adapter starts on the items list itself; refreshList later swaps in a sorted copy
        // when display mode is 0.
        this.adapter = new NotificationListAdapter2(this, null);
        this.adapter.setItems(this.items);
        this.listView.setAdapter(this.adapter);
        super.onActivityCreated(savedInstanceState);
    }

    public static FavoriteListFragment newInstance() {
        return new FavoriteListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorite_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyMenuHidden();
        // Cancels any task still running before starting a new one, so only one load is active. A
        // new instance is needed because an AsyncTask can be executed only once.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        this.loadTask = new ScheduleListLoadTask(this, getActivity());
        this.loadTask.execute();
    }

    @Override
    public void populateItems(List items) {
        setItems(buildMenuItems());
    }

    /**
     * Builds three entries in order: the drawer button, whose listener is the host activity and so
     * must implement View.OnClickListener; the title text; and a toggle whose icon and label
     * follow displayMode.
     */
    final List<MenuEntry> buildMenuItems() {
        List<MenuEntry> menuItems = new ArrayList<>();
        menuItems.add(createDrawerItem(R.drawable.ic_drawer, (View.OnClickListener) getActivity()));
        menuItems.add(new TextItem(R.string.favorite_list));
        IconMenuItem rightItem;
        if (this.displayMode == 0) {
            rightItem = new IconMenuItem(R.drawable.star_menu_separate_app, (View.OnClickListener) null, R.string.favorites_app_display);
        } else {
            rightItem = new IconMenuItem(R.drawable.star_menu_separate_app_off, (View.OnClickListener) null, R.string.favorites_list_display);
        }
        // The toggle is built with a null listener and gets SortToggleClickListener2 here.
        rightItem.setClickListener(new SortToggleClickListener2(this));
        rightItem.setDisplayMode(9);
        menuItems.add(rightItem);
        return menuItems;
    }

    @Override
    public void onPause() {
        // The load task is cancelled before super.onPause, so it cannot keep running after the
        // fragment pauses.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Dispatches first on the tag's type, then on the view id. Other tag types do nothing, and
        // so do CommentItem or EventBean clicks on any id other than item_hasfollow or
        // content_lay.
        Object value = v.getTag();
        if (value instanceof CommentItem) {
            CommentItem bean = (CommentItem) value;
            if (v.getId() == R.id.item_hasfollow) {
                Bundle bundle1 = androidx.core.app.h.a(getActivity(), bean);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Adding to the back stack and hiding this fragment, rather than replacing it,
                // means Back shows this list again with its state intact.
                ft.addToBackStack(null);
                ft.hide(this);
                MessageFollowFragment fragment = MessageFollowFragment.newInstance(bundle1);
                ft.add(R.id.container, fragment);
                ft.commitAllowingStateLoss();
            } else if (v.getId() == R.id.content_lay) {
                FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                ft2.addToBackStack(null);
                ft2.hide(this);
                // The second flag is true when the message is read or has unread comments, e.g.
                // last read 5 with last comment 7.
                MessageDetailFragment fragment2 = MessageDetailFragment.newInstance(bean.getId(), bean.isRead() || bean.getReadFollowNo() < bean.getLatestFollowNo(), bean.isRead(), 0, (MessageDetailData) null, "");
                ft2.add(R.id.container, fragment2);
                ft2.commitAllowingStateLoss();
            }
        } else if (value instanceof EventBean) {
            if (v.getId() == R.id.item_hasfollow) {
                Bundle eventBundle = androidx.core.app.h.a(getActivity(), (EventBean) value);
                FragmentTransaction ft3 = getFragmentManager().beginTransaction();
                ft3.addToBackStack(null);
                ft3.hide(this);
                ScheduleFollowFragment fragment3 = ScheduleFollowFragment.newInstance(eventBundle);
                ft3.add(R.id.container, fragment3);
                ft3.commitAllowingStateLoss();
            } else if (v.getId() == R.id.content_lay) {
                Bundle bundle2 = androidx.core.app.h.a(getActivity(), (EventBean) v.getTag(), 0L);
                FragmentTransaction ft4 = getFragmentManager().beginTransaction();
                ft4.addToBackStack(null);
                ft4.hide(this);
                ScheduleDetailFragment fragment4 = ScheduleDetailFragment.newInstance(bundle2);
                ft4.add(R.id.container, fragment4);
                ft4.commitAllowingStateLoss();
            }
        } else if (value instanceof MailMessage) {
            Bundle bundle3 = new Bundle();
            // A mail click ignores the view id; the detail screen is keyed only by the message's
            // getAddress() value, passed as "masterId".
            bundle3.putString("masterId", ((MailMessage) value).getAddress());
            FragmentTransaction ft5 = getFragmentManager().beginTransaction();
            ft5.addToBackStack(null);
            ft5.hide(this);
            MailDetailFragment fragment5 = MailDetailFragment.newInstance(bundle3);
            ft5.add(R.id.container, fragment5);
            // Unlike the other branches, this one uses commit, which throws IllegalStateException
            // if the activity state has already been saved.
            ft5.commit();
        }
    }

    @Override
    public void onReturnToPage() {
        // Only the badge is refreshed on return; the list itself is reloaded by onResume.
        updateBadge();
    }
}
