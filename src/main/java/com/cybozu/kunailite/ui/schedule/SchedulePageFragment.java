/*
 * Week-by-week schedule list screen with a swipeable pager and a toolbar. Per-day schedule lists
 * for three ranges around startDate are cached in cachedWeeks, and the pager shows them through
 * pagerAdapter. The arrow buttons and the calendar result change startDate and dayCount, after
 * which the cache grows, shifts or is rebuilt. Toolbar items are rebuilt from startDate, dayCount
 * and the notification state. Loading runs once in onResume and again on each onReturnToPage,
 * always in the order: notification state, pages, toolbar.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.prefs.ScheduleListUsageLogger;
import com.cybozu.kunailite.schedule.alarm.ScheduleHelper;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.schedule.bean.ScheduleBean;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;
import com.cybozu.kunailite.ui.toolbar.DrawerToggleItem;
import com.cybozu.kunailite.ui.toolbar.DropdownTextItem;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.IconOnlyItem;
import com.cybozu.kunailite.ui.toolbar.NotificationBadgeItem;
import com.cybozu.kunailite.ui.view.CustomTextHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class SchedulePageFragment extends OverflowMenuBase implements
        View.OnClickListener, FollowResultCallback {

    /**
     * Maps a pager position to the ArrayList of per-day ScheduleBean for that range. reloadPages
     * fills keys 0 to 2 with the previous, current and next range, and goToPage can add keys at
     * either end.
     */
    SparseArray cachedWeeks;

    ViewPager pager;

    PtrFrameLayout refreshLayout;

    FooterPagerAdapter pagerAdapter;

    /**
     * The cachedWeeks key the pager shows; reloadPages resets it to 1, the middle of the three
     * ranges.
     */
    int currentPage;

    /**
     * Millis at the start of the first day shown; 0 makes reloadPages start from today.
     */
    long startDate;

    /**
     * Number of days in the current range: always 7 after paging, but onResult can set it from a
     * picked span.
     */
    int dayCount;

    // Notification count shown on the badge.
    private int pendingCount;
    /**
     * Set together with pendingCount by dismissPopup and read by getItemSpacing, so the badge must
     * be refreshed before the items are built.
     */
    private boolean notificationEnabled;

    String moduleId;

    /**
     * Keeps onResume from loading more than once; later reloads go through onReturnToPage.
     */
    private boolean initialized = false;

    /**
     * Refreshes the badge state: whether the notification badge applies for moduleId and, if so,
     * the pending count. If the count lookup throws, notificationEnabled is already updated while
     * pendingCount keeps its prior value, and a closing error dialog is shown.
     */
    private void dismissPopup() {
        try {
            RecordSyncRepository repository = new RecordSyncRepository(
                    getActivity(), AppType.SCHEDULE);

            // The badge is shown only when the notification setting is on and
            // the module is enabled.
            boolean badge = repository
                    .existsResource(R.string.app_notification);

            boolean module = new ModuleMenuStore(getActivity())
                    .isEnabledFor(moduleId);

            this.notificationEnabled = badge && module;

            if (this.notificationEnabled) {
                // The count is read only when the badge is on; otherwise it is forced to 0 so an
                // old number is never kept.
                this.pendingCount = repository.getCount(this.moduleId);

            } else {
                this.pendingCount = 0;
            }

        } catch (KunaiException ke) {
            ke.buildDialogWithClose(getActivity(), true).show();
        }
    }

    /**
     * Builds the toolbar items in display order: drawer toggle, dropdown date label holding today,
     * previous and next, then calendar, notification badge, add, search and settings. It reads
     * startDate, dayCount, pendingCount and notificationEnabled, so these must be current first.
     */
    private List getItemSpacing() {

        // Sidebar navigation button.
        ArrayList items = new ArrayList();
        DrawerToggleItem drawerItem = createDrawerItem(R.drawable.ic_drawer,
                (View.OnClickListener) getActivity());
        items.add(drawerItem);

        // Today button.
        IconMenuItem todayItem = createDivider(R.string.sc_today);
        // Today is disabled when the range already starts at the start of today.
        todayItem.setEnabled(this.startDate != KunaiCommonUtil
                .getCurrentDayStartMillis());
        // Previous week button.
        IconMenuItem prevItem = createDivider(R.string.sc_previous_week);
        // Next week button.
        IconMenuItem nextItem = createDivider(R.string.sc_next_week);

        ArrayList child = new ArrayList();
        child.add(todayItem);
        child.add(prevItem);
        child.add(nextItem);

        // Header label.
        String heading = KunaiCommonUtil.formatDateMillis(
                this.startDate, "MM/dd") + " - "
                + KunaiCommonUtil.formatDateMillis(addDays(this.startDate,
                        this.dayCount - 1), "MM/dd");

        // The listener is also given todayItem.
        ListItemClickListener listener = new ListItemClickListener(this,
                todayItem);

        // The label runs from startDate to dayCount - 1 days later; with dayCount 7 it names the
        // start day and the day six days after it, both as MM/dd.
        DropdownTextItem dropItem = new DropdownTextItem(heading, child,
                listener);
        dropItem.setLayoutType(6);
        items.add(dropItem);

        // Calendar button.
        WeekViewClickListener wkListener = new WeekViewClickListener(this);
        IconOnlyItem imageItem = new IconOnlyItem(
                R.drawable.schedule_tool_calendar, wkListener);
        items.add(imageItem);

        // Notification button.
        NotificationClickListener btnListener = new NotificationClickListener(
                this);

        String alerts = KunaiCommonUtil.formatBadgeCount(pendingCount);

        NotificationBadgeItem badgeItem = new NotificationBadgeItem(
                btnListener, alerts);
        // When the badge state is off, the badge stays visible but disabled, showing a count of 0.
        badgeItem.setEnabled(notificationEnabled);
        items.add(badgeItem);

        // Add event button.
        AddScheduleClickListener listener2 = new AddScheduleClickListener(this);
        IconMenuItem item = new IconMenuItem(R.drawable.common_tool_add,
                listener2, R.string.schedule_new);
        items.add(item);

        // Search button.
        ShowDialogClickListener listener3 = new ShowDialogClickListener(this);

        IconMenuItem searchItem = new IconMenuItem(
                R.drawable.common_tool_search, listener3,
                R.string.schedule_search);
        items.add(searchItem);

        // Setting button.
        OpenSettingClickListener listener4 = new OpenSettingClickListener(this);

        IconMenuItem setting = new IconMenuItem(R.drawable.common_tool_setting,
                listener4, R.string.settings);

        setting.setDisplayMode(9);
        items.add(setting);

        return items;
    }

    /**
     * While the current item list is empty nothing happens, so the first set comes from
     * populateItems. After that, each call replaces the items, redraws the menu and then updates
     * the badge.
     */
    final void layoutItems() {
        if (!KunaiCommonUtil.isCollectionEmpty(getItems())) {
            // Update navigation menu.
            setItems(getItemSpacing());
            refreshMenu();
            updateBadge();
        }
    }

    /**
     * Discards every cached range and loads three: the seven days before startDate at key 0,
     * startDate with dayCount days at key 1, and the seven days starting seven days after
     * startDate at key 2, whatever dayCount is. It then shows the middle page.
     */
    final void reloadPages() {

        // Force reload of every date range page.
        this.cachedWeeks.clear();

        // Start from the current week if no start date is set.
        if (this.startDate == 0) {
            // dayCount is reset together with startDate so the fallback range is a full week.
            this.startDate = KunaiCommonUtil.getCurrentDayStartMillis();
            this.dayCount = 7;
        }

        // Reload previous week.
        long range = addDays(this.startDate, -7);
        ArrayList pageByTimestamp = loadSchedules(range, 7);

        this.cachedWeeks.put(0, pageByTimestamp);

        // Reload current week.
        ArrayList list = loadSchedules(this.startDate, this.dayCount);

        this.cachedWeeks.put(1, list);

        // Reload next week.
        long addDays = addDays(this.startDate, 7);
        ArrayList pageByTimestamp2 = loadSchedules(addDays, 7);

        this.cachedWeeks.put(2, pageByTimestamp2);

        this.currentPage = 1;

        // Reload the pager view.
        this.pager.setAdapter(pagerAdapter);
        this.pager.setCurrentItem(1, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyMenuHidden();

        // First resume only; later visits reload through onReturnToPage.
        if (!initialized) {
            dismissPopup();
            reloadPages();
            layoutItems();
            initialized = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onReturnToPage() {

        // Reloads the badge, pages and toolbar on each return once the first load has run, picking
        // up any range set by onResult.
        if (initialized) {
            dismissPopup();
            reloadPages();
            layoutItems();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        // Move to previous week.
        case R.id.btn_to_last_week:
            goToPage(this.currentPage - 1);
            break;

        // Move to next week.
        case R.id.btn_to_next_week:
            goToPage(this.currentPage + 1);
            break;

        // Open new event page with selected date or search page.
        case R.id.lay_sche_blank:

            // The cell's tag string is converted and formatted with the pattern yyyy/MM/dd(E);
            // both branches below pass this text on.
            String strStartTime = KunaiCommonUtil.formatDateMillis(
                    androidx.core.app.h.a((String) view
                            .getTag(R.id.lay_sche_blank)),
                    "yyyy/MM/dd(E)");

            // Is search or add open?
            Boolean empty = (Boolean) view
                    .getTag(R.id.empty_text);

            // The Boolean in the R.id.empty_text tag picks the action: true logs an add-by-cell
            // event and takes the add path, false logs a search-by-cell event and takes the search
            // path.
            if (empty) {
                ScheduleListUsageLogger.getInstance().record(
                        "ScheduleListAddByCell", "", getActivity());
                androidx.core.app.h.b(
                        getActivity(), strStartTime);
            } else {
                ScheduleListUsageLogger.getInstance().record(
                        "ScheduleListSearchByCell", "", getActivity());
                androidx.core.app.h.c(getActivity(),
                        strStartTime);
            }

            break;

        // Open event detail page.
        case R.id.sc_lay_sche_daily:
            Bundle bean = androidx.core.app.h.a(getActivity(),
                    (EventBean) view.getTag(R.id.sc_lay_sche_daily),
                    androidx.core.app.h.a((String) view.getTag(R.id.lay_sche_blank)));

            // The list is hidden rather than replaced, and the detail is added on the back stack,
            // so Back shows this list again. commitAllowingStateLoss lets the commit go through
            // even after state has been saved.
            androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.addToBackStack(null);
            transaction.hide(this);

            transaction.add(R.id.container, ScheduleDetailFragment.newInstance(bean));
            transaction.commitAllowingStateLoss();

            break;

        // Handle various event list button clicks.
        case R.id.sc_list_item_hasfollow:

            Bundle bean2 = androidx.core.app.h.a(
                    getActivity(), (EventBean) view.getTag());

            // Zero comments logs the add event and a positive count logs the list event; the
            // comment screen opens in both cases.
            if (((EventBean) view.getTag()).getCommentCount() == 0) {
                ScheduleListUsageLogger.getInstance()
                        .record("ScheduleListCommentAdd", "", getActivity());
            } else if (((EventBean) view.getTag()).getCommentCount() > 0) {
                ScheduleListUsageLogger.getInstance()
                        .record("ScheduleListCommentList", "", getActivity());
            }

            androidx.fragment.app.FragmentTransaction transaction2 = getFragmentManager().beginTransaction();
            transaction2.addToBackStack(null);
            transaction2.hide(this);
            transaction2
                    .add(R.id.container,
                            ScheduleFollowFragment.newInstance(bean2));
            transaction2.commitAllowingStateLoss();

            break;

        default:
            break;
        }
    }

    // Opens the calendar picker; its result comes back with request code 444.
    void openCalendarPicker() {
        androidx.fragment.app.Fragment calendar = new ScheduleCalendarFragment();
        Bundle args = new Bundle();
        args.putString("apps_module_id", this.moduleId);
        args.putLong("curStartDay", this.startDate);
        calendar.setArguments(args);
        // onResult checks for this request code, 444, before using the picked range.
        calendar.setTargetFragment(this, 444);

        androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The back stack entry is named after the calendar class. Unlike the detail and comment
        // paths, this uses commit, which throws if state was already saved.
        transaction.addToBackStack(ScheduleCalendarFragment.class.getName());
        transaction.hide(this);
        transaction.add(R.id.container, calendar);
        transaction.commit();
    }

    /**
     * Moves one range forward or back while keeping cachedWeeks in step with startDate. Forward
     * from page 1 to 2 in a three-key cache: startDate moves seven days, and page 2 is the last
     * key, so the range after it is loaded into key 3. Back to page 0: startDate moves back seven
     * days, the range before it is loaded, the existing keys shift up by one, and the target
     * becomes 1. If any cached range then lacks seven days, reloadPages rebuilds everything; the
     * toolbar is rebuilt last.
     */
    void goToPage(int page) {
        // Asking for the page already shown returns without reloading or rebuilding the toolbar.
        if (this.currentPage == page) {
            return;
        }

        boolean userBack = false;
        // Paging always shows a full week.
        this.dayCount = 7;

        if (page > this.currentPage) {

            this.startDate = addDays(this.startDate, 7);

            // Load a new week if arrow button goes out of adapter range.
            if (page == this.cachedWeeks.size() - 1) {
                // The new range starts seven days after the updated startDate, the week after the
                // one about to be shown.
                long newWeekStart = addDays(this.startDate, this.dayCount);

                ArrayList nextList = loadSchedules(newWeekStart,
                        this.dayCount);
                int num = this.cachedWeeks.size();
                // The new key equals the current size, so the keys stay contiguous from 0.
                this.cachedWeeks.put(num, nextList);
            }

        } else {
            long startTimes = addDays(this.startDate, -7);

            this.startDate = startTimes;

            if (page == 0) {
                SparseArray selectionSet = new SparseArray();

                // Load a new week if arrow button goes out of adapter range.
                ArrayList prevList = loadSchedules(addDays(
                        this.startDate, -this.dayCount), this.dayCount);

                selectionSet.put(0, prevList);

                int num2 = this.cachedWeeks.size();
                // Shift the existing weeks by one.
                for (int j = 0; j < num2; j++) {
                    selectionSet.put(j + 1, this.cachedWeeks.get(j));
                }
                this.cachedWeeks = selectionSet;
                // The shown range moved from key 0 to key 1 after the shift, so the target page
                // follows it.
                page++;
            }

        }

        // Reload everything if any cached week is missing or incomplete.
        int num3 = this.cachedWeeks.size();

        for (int j = 0; j < num3; j++) {
            ArrayList pageByTimestamp = (ArrayList) this.cachedWeeks
                    .get(j);

            // For example, after the calendar picks a three-day span, key 1 holds three entries,
            // so the next arrow click falls back to reloadPages, which reloads key 1 with dayCount
            // now 7.
            if (KunaiCommonUtil.isCollectionEmpty(pageByTimestamp)
                    || pageByTimestamp.size() != 7) {
                userBack = true;
                break;
            }
        }

        if (userBack) {
            reloadPages();
        } else {
            showPage(page);
        }

        layoutItems();
    }

    /**
     * Sets currentPage and resets the adapter so the pages are recreated from cachedWeeks before
     * the pager moves.
     */
    public void showPage(int loadingPage) {
        this.currentPage = loadingPage;

        // Reset the adapter and move to the page.
        this.pager.setAdapter(pagerAdapter);
        this.pager.setCurrentItem(loadingPage, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        this.refreshLayout = (PtrFrameLayout) getView().findViewById(
                R.id.store_house_ptr_frame);

        this.pager = (ViewPager) getView().findViewById(R.id.pager);

        this.pager.addOnPageChangeListener(new PageChangeListener3(this, null));

        this.pagerAdapter = new FooterPagerAdapter(this,
                getChildFragmentManager());
        // Keeps one page on each side of the current one alive.
        this.pager.setOffscreenPageLimit(1);
        // The cache exists only from here on, so reloadPages and goToPage need this method to have
        // run; onResume comes after it in the lifecycle.
        this.cachedWeeks = new SparseArray();

        CustomTextHeader scheduleHeader = new CustomTextHeader(getActivity(),
                null);
        // Adds 20dp of padding above and below the sync header.
        scheduleHeader.setPadding(0, KunaiCommonUtil.dpToPx(getActivity(), 20), 0,
                KunaiCommonUtil.dpToPx(getActivity(), 20));

        String sync = String.format(getString(R.string.syncing),
                getString(R.string.module_schedule));
        scheduleHeader.setSyncInfo(sync);

        // The header closes in 500 ms and stays shown while refreshing, and
        // setPullToRefresh(false) makes refresh start on release rather than as soon as the pull
        // distance is reached.
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.setPullToRefresh(false);

        refreshLayout.setHeaderView((View) scheduleHeader);
        refreshLayout.addPtrUIHandler((in.srain.cube.views.ptr.PtrUIHandler) scheduleHeader);

        PullRefreshHandler handler = new PullRefreshHandler(this);
        refreshLayout.setPtrHandler(handler);

        // The superclass call comes after the views and the cache are set up.
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the list screen for the given module, read back in onCreate.
     */
    public static SchedulePageFragment newInstance(String moduleId) {
        SchedulePageFragment fragment = new SchedulePageFragment();
        Bundle args = new Bundle();
        args.putString("apps_module_id", moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Only a fresh creation sets today and seven days here. On restore the fields keep their
        // defaults, and reloadPages then treats startDate 0 as today.
        if (savedInstanceState == null) {
            this.startDate = KunaiCommonUtil.getCurrentDayStartMillis();
            this.dayCount = 7;
        }

        Bundle arguments = getArguments();

        if (arguments != null) {
            // Uses the same "apps_module_id" key that newInstance writes and openCalendarPicker
            // passes on.
            moduleId = arguments.getString("apps_module_id");
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * This adds calendar days in the default time zone, so a day is not always 24 hours.
     */
    private long addDays(long base, int num) {
        // num may be negative; -7 gives the same local clock time one week earlier.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(base);
        cal.add(Calendar.DATE, num);
        return cal.getTimeInMillis();
    }

    @Override
    public void populateItems(List list) {
        // Ignores the given list and sets the items built from the current state.
        setItems(getItemSpacing());
    }

    /**
     * Loads events from base up to last calendar days later, passing both bounds as millis
     * strings, builds one ScheduleBean per day and marks overlapping events within each day. On
     * KunaiException it shows a closing error dialog and returns null.
     */
    private ArrayList loadSchedules(long base, int last) {

        String endDay = String.valueOf(addDays(base, last));
        String startDay = String.valueOf(base);

        ScheduleRepository crud = new ScheduleRepository(getActivity());
        try {
            // Load all scheduling in a week.
            List cursor = crud.findEvents(startDay, endDay);
            ArrayList scheduleBeans = (ArrayList) crud.buildSchedule(cursor, base, last);

            // Mark overlapping events for each day.
            for (int j = 0; j < last; j++) {
                // The loop reads days 0 to last - 1, so buildSchedule must return at least last
                // entries.
                List clusters = ((ScheduleBean) scheduleBeans
                        .get(j)).getEvents();
                ScheduleHelper.markOverlapping(clusters);
            }

            return scheduleBeans;

        } catch (KunaiException p) {
            p.buildDialogWithClose(getActivity(), true).show();
        }

        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle state) {
        // Only an OK result (-1) for request 444 with data is used; anything else leaves the range
        // unchanged.
        if (resultCode != -1 || state == null || 444 != requestCode) {
            return;
        }

        long selectedStart = state.getLong("start_date");
        long selectedEnd = state.getLong("end_date");

        // A zero or missing start changes nothing; a start without an end moves startDate but
        // keeps dayCount. Nothing is reloaded here.
        if (selectedStart > 0) {
            this.startDate = selectedStart;
            if (selectedEnd > 0) {
                // Both end days count: when countDaysBetween returns 6, dayCount becomes 7.
                this.dayCount = KunaiCommonUtil.countDaysBetween(selectedStart, selectedEnd) + 1;
            }
        }
    }

}
