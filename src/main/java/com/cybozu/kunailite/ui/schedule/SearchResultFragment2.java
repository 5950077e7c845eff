/*
 * Shows schedule search results, one pager page for each entry of searchList, over the date range
 * given in the arguments. getItemSpacing starts a PageLoadTask. buildEvents turns loaded schedules
 * into list events and fills eventDetails and overlappingEvents, which the click handlers read
 * later. selectPage and layoutItems rebuild the toolbar (title with position, add, previous, next)
 * and the pager for currentIndex. Taps on an event or a follow icon add a detail or follow
 * fragment over this one on the back stack. This fragment stays hidden, not removed, so returning
 * shows it again and onResume reloads.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.schedule.bean.EventFollowBean;
import com.cybozu.kunailite.schedule.bean.EventsMemberBean;
import com.cybozu.kunailite.schedule.bean.ScheduleOwnerBean;
import com.cybozu.kunailite.schedule.bean.ScheduleInfoBean;
import com.cybozu.kunailite.schedule.bean.TimeSpanBean;
import com.cybozu.kunailite.schedule.alarm.ScheduleHelper;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;
import com.cybozu.kunailite.ui.ScheduleEditActivity;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.IconOnlyItem;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SearchResultFragment2 extends OverflowMenuBase implements View.OnClickListener {
    /**
     * Inclusive day count: the days between start and end, plus one.
     */
    protected int dayCount;
    List searchList;
    long searchStartTime, searchEndTime;
    boolean searchAllUsers;
    ScheduleRepository scheduleStore;
    /**
     * The only load task this fragment tracks. It is cancelled on pause and before a new one
     * starts.
     */
    PageLoadTask loadTask;
    ViewPager pager;
    /**
     * Page index to that page's list of events. onResume and selectPage expect its keys to run
     * from 0 without gaps.
     */
    SparseArray eventsByPage;
    /**
     * Event id to the ScheduleInfoBean it was built from.
     */
    final Map eventDetails = new HashMap();
    /**
     * Key is the event id, a colon and the UTC start as "yyyy-MM-dd HH:mm:ss"; the value is the
     * list of events that overlap that entry.
     */
    final Map overlappingEvents = new HashMap();
    /**
     * Index into searchList of the page being shown.
     */
    int currentIndex = 0;
    private ResultPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, searchList stays null and both times stay 0.
        Bundle arguments = this.getArguments();
        if(arguments != null) {
            this.searchList = arguments.getParcelableArrayList("searchList");
            this.searchStartTime = arguments.getLong("searchStartTime", 0L);
            this.searchEndTime = arguments.getLong("searchEndTime", 0L);
        }

        this.scheduleStore = new ScheduleRepository(this.getActivity());
        // This must follow reading the arguments, because it uses both times.
        this.dayCount = KunaiCommonUtil.countDaysBetween(this.searchStartTime, this.searchEndTime) + 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        this.pager = (ViewPager)this.getView().findViewById(R.id.pager);
        this.pager.addOnPageChangeListener(new PageChangeListener(this, null));
        this.pagerAdapter = new ResultPagerAdapter(this, this.getChildFragmentManager());
        // Keeps one page on each side of the current one alive.
        this.pager.setOffscreenPageLimit(1);
        // onResume() and selectPage read eventsByPage, so it has to exist before either of them
        // runs.
        this.eventsByPage = new SparseArray();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        // cancel(true) may interrupt the background work, so a result is not delivered to a paused
        // fragment.
        AsyncTask task = this.loadTask;
        if(task != null) {
            task.cancel(true);
            this.loadTask = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When pages were already loaded, the cached details and overlaps are dropped. Each page's
        // list is replaced with an empty one, so stale events are not shown while the reload below
        // runs.
        if(this.eventsByPage.size() > 0) {
            this.eventDetails.clear();
            this.overlappingEvents.clear();
            int size = this.eventsByPage.size();
            int page;
            for(page = 0; page < size; ++page) {
                this.eventsByPage.put(page, new ArrayList());
            }

            this.pagerAdapter.notifyDataSetChanged();
        }

        // Every resume starts a fresh load, including the return from a detail or follow screen.
        this.getItemSpacing();
    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        androidx.fragment.app.FragmentTransaction transaction;
        switch(view.getId()) {
            case R.id.lay_sche_blank: {
                // A blank cell stores its day as a String tag; h.a turns it into the long time
                // that showAddMenu takes.
                this.showAddMenu(androidx.core.app.h.a(((String)view.getTag(R.id.lay_sche_blank))));
                break;
            }
            case R.id.sc_lay_sche_daily: {
                EventBean event = (EventBean)view.getTag(R.id.sc_lay_sche_daily);
                long day = androidx.core.app.h.a(((String)view.getTag(R.id.lay_sche_blank)));
                bundle = androidx.core.app.h.a(this.getActivity(), event, day);
                bundle.putBoolean("isSelfEvent", false);
                // The details must exist for this event id, or setConflicts throws. overlaps is
                // null when the event has no stored overlaps.
                ScheduleInfoBean info = (ScheduleInfoBean)this.eventDetails.get(event.getOwner());
                // This key must match the one built at the end of buildEvents.
                List overlaps = (List)this.overlappingEvents.get(event.getOwner() + ":" + KunaiCommonUtil.formatUtc(event.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
                info.setConflicts(overlaps);
                bundle.putSerializable("events_beanScheduleTargetSearchListActivity", info);
                if(!KunaiCommonUtil.isCollectionEmpty(overlaps)) {
                    Iterator iterator = overlaps.iterator();
                    while(iterator.hasNext()) {
                        EventBean overlap = (EventBean)iterator.next();
                        // Each overlapping event's details go under "events_bean" plus its id,
                        // next to the selected event's own entry.
                        bundle.putSerializable("events_bean" + overlap.getOwner(), (Serializable)this.eventDetails.get(overlap.getOwner()));
                    }
                }

                bundle.putString("searchId", ((CheckBoxBean)this.searchList.get(this.currentIndex)).getKey());
                transaction = this.getFragmentManager().beginTransaction();
                transaction.addToBackStack(null);
                // Hiding instead of replacing keeps this fragment and its cached pages; popping
                // the back stack shows it again.
                transaction.hide(this);
                transaction.add(R.id.container, ScheduleDetailFragment.newInstance(bundle));
                transaction.commitAllowingStateLoss();
                break;
            }
            // h.a may return null, and then the click does nothing.
            case R.id.sc_list_item_hasfollow: {
                EventBean event = (EventBean)view.getTag();
                bundle = androidx.core.app.h.a(this.getActivity(), event);
                if(bundle != null) {
                    bundle.putBoolean("isSelfEvent", false);
                    ScheduleInfoBean info = (ScheduleInfoBean)this.eventDetails.get(event.getOwner());
                    bundle.putParcelableArrayList("TRANS_KEY_MEMBER_LIST", (ArrayList)info.getMembers());
                    ArrayList follows = (ArrayList)info.getFollows();
                    bundle.putParcelableArrayList("lstFollows", follows);
                    // When the follows list is null or empty, toFollowEdit is added as true;
                    // otherwise the flag is left out.
                    if(KunaiCommonUtil.isCollectionEmpty(follows)) {
                        bundle.putBoolean("toFollowEdit", true);
                    }

                    transaction = this.getFragmentManager().beginTransaction();
                    transaction.addToBackStack(null);
                    transaction.hide(this);
                    transaction.add(R.id.container, ScheduleFollowFragment.newInstance(bundle));
                    transaction.commitAllowingStateLoss();
                }

                break;
            }
        }
    }

    /**
     * Static entry point so other classes in this package can reach the private showAddMenu.
     */
    static void onAddRequested(SearchResultFragment2 fragment, long time) {
        fragment.showAddMenu(time);
    }

    /**
     * Static entry point for the private openEditSchedule.
     */
    static void startEditSchedule(SearchResultFragment2 fragment, long time) {
        fragment.openEditSchedule(time);
    }

    // Turns the loaded schedules into list events and records which of them overlap each other.
    static List buildEvents(SearchResultFragment2 fragment, List infos) {
        ArrayList events = null;
        if(infos != null) {
            events = new ArrayList<>();
            for(ScheduleInfoBean info : (List<ScheduleInfoBean>)infos) {
                List spans = info.getTimeSpans();
                // A schedule with no time spans produces no event and gets no entry in
                // eventDetails.
                if(!KunaiCommonUtil.isCollectionEmpty(spans)) {
                    EventBean event = new EventBean();
                    ScheduleOwnerBean detail = info.getOwner();
                    // The event id: details, overlaps and the detail screen are keyed by it.
                    event.setOwner(detail.getId());
                    TimeSpanBean firstSpan = (TimeSpanBean)spans.get(0);
                    List members = info.getAttendees();
                    List follows = info.getFollows();
                    event.setStartTime(androidx.core.app.h.a(info.getStartTime()));
                    event.setDetail(detail.getTitle());
                    event.setLocation(detail.getEventMenu());
                    // Only the string "1" counts as all-day.
                    event.setAllDay(detail.getAllDay().equals("1"));
                    event.setGroup(detail.getPublicType());
                    event.setUrl(detail.getEventType());
                    event.setOwner(detail.getId());
                    event.setCreator(detail.getVersion());
                    event.setEndTime(androidx.core.app.h.a(info.getEndTime()));
                    event.setFromSearch(true);
                    // The first span's start and end replace the start and end set from the
                    // schedule above.
                    event.setStartTime(firstSpan.getStart());
                    event.setEndTime(firstSpan.getEnd());
                    event.setMemo(firstSpan.getName());
                    event.setMemberCount(0);
                    event.setCommentCount(0);
                    event.setFirstFollowName("");
                    event.setFirstMemberName("");
                    // No creator comes with a searched schedule; the comment icon compares it.
                    event.setCreator("");
                    event.setSourceId(detail.getTimezone());
                    event.setNote(androidx.core.app.h.b((Object)detail.getNote()));
                    // The visible flag is true only when the schedule has external files.
                    event.setVisible(!KunaiCommonUtil.isCollectionEmpty(info.getExternalFiles()));
                    if(!KunaiCommonUtil.isCollectionEmpty(members)) {
                        event.setMemberCount(members.size());
                        event.setFirstMemberName(((EventsMemberBean)members.get(0)).getName());
                    }
                    if(!KunaiCommonUtil.isCollectionEmpty(follows)) {
                        event.setCommentCount(follows.size());
                        event.setFirstFollowName(((EventFollowBean)follows.get(0)).getDepartment());
                    }
                    // Kind "3", and kind "2" when all-day, get one copy per span below. Every
                    // other case adds this single event.
                    if(!event.getUrl().equals("3") && (!event.getUrl().equals("2") || !event.isAllDay())) {
                        events.add(event);
                    } else {
                        // One entry per distinct time span
                        HashSet seen = new HashSet<>();
                        for(TimeSpanBean span : (List<TimeSpanBean>)spans) {
                            // Spans whose start was already seen add nothing. For example, spans
                            // starting at 9:00, 9:00 and 13:00 give two copies.
                            if(seen.add(span.getStart())) {
                                EventBean copy = (EventBean)event.clone();
                                copy.setStartTime(span.getStart());
                                copy.setEndTime(span.getEnd());
                                events.add(copy);
                            }
                        }
                    }
                    // The entry is stored once per schedule, however many copies were added. A
                    // later schedule with the same id overwrites it.
                    fragment.eventDetails.put(event.getOwner(), info);
                }
            }
            ScheduleHelper.sortEvents(events);
        }
        int size = events.size();
        for(int index = 0; index < size; index++) {
            ArrayList overlaps = new ArrayList<>();
            EventBean event = (EventBean)events.get(index);
            // Only timed events of kinds "1", "2" and "3" are checked for overlaps.
            if((event.getUrl().equals("3") || event.getUrl().equals("1") || event.getUrl().equals("2")) && !event.isAllDay()) {
                for(EventBean other : (ArrayList<EventBean>)events) {
                    // Skip other kinds, all-day entries, the same schedule and entries whose times do not intersect
                    if(!other.getUrl().equals("3") && !other.getUrl().equals("1") && !other.getUrl().equals("2") || other.isAllDay()
                            || event.getOwner().equals(other.getOwner()) || (event.getStartTime() >= other.getEndTime() || event.getEndTime() <= other.getStartTime())
                            && (event.getEndTime() != event.getStartTime() || event.getStartTime() != other.getStartTime())
                            && (other.getEndTime() != other.getStartTime() || other.getStartTime() != event.getStartTime() || event.getEndTime() <= other.getEndTime())) {
                        // Copies of one schedule never overlap each other because they share an
                        // id. Times that only touch, such as 10:00–11:00 and 11:00–12:00, are
                        // skipped. A zero-length entry does count against one starting at the same
                        // instant, such as 10:00–10:00 and 10:00–11:00, whichever of the two is
                        // the outer event.
                        continue;
                    }
                    ((EventBean)events.get(index)).setOverlapping(true);
                    overlaps.add(other);
                }
            }
            if(!KunaiCommonUtil.isCollectionEmpty(overlaps)) {
                // Only non-empty lists are stored, so a lookup for an entry without overlaps
                // returns null. Copies of one schedule get separate keys through their different
                // starts.
                fragment.overlappingEvents.put(event.getOwner() + ":" + KunaiCommonUtil.formatUtc(event.getStartTime(), "yyyy-MM-dd HH:mm:ss"), overlaps);
            }
        }
        return events;
    }

    /**
     * Nothing happens when the index does not change, so page 0 is first loaded by onResume, not
     * here.
     */
    static void selectPage(SearchResultFragment2 fragment, int index) {
        if(index != fragment.currentIndex) {
            fragment.currentIndex = index;
            int size = fragment.eventsByPage.size();
            int current = fragment.currentIndex;
            // Events already cached for the new page are laid out at once; otherwise a load is
            // started.
            if(size > current && !KunaiCommonUtil.isCollectionEmpty((Collection)fragment.eventsByPage.get(current))) {
                fragment.layoutItems();
            } else {
                fragment.getItemSpacing();
            }
        }
    }

    /**
     * Needs a non-empty searchList. The title is the entry's value with its position: index 1 of 5
     * gives "Name(2/5)". Previous is disabled on the first page and next on the last, so with one
     * entry both are disabled.
     */
    private List dismissPopup() {
        List list = new ArrayList<>();
        String str = ((CheckBoxBean) searchList.get(currentIndex)).getValue() + "(" + (currentIndex + 1) + "/" + searchList.size() + ")";
        list.add(new TextItem(str));

        SearchResultAddClickListener addListener = new SearchResultAddClickListener(this);
        list.add(new IconMenuItem(R.drawable.common_tool_add, addListener, R.string.sc_calendar_menu_add));

        PreviousPageClickListener previousListener = new PreviousPageClickListener(this);
        MenuEntry previousItem = new IconOnlyItem(R.drawable.common_tool_previous, previousListener);
        previousItem.setEnabled(currentIndex != 0);

        list.add(previousItem);
        NextPageClickListener nextListener = new NextPageClickListener(this);
        MenuEntry nextItem = new IconOnlyItem(R.drawable.common_tool_next, nextListener);
        nextItem.setEnabled(currentIndex != searchList.size() - 1);
        list.add(nextItem);
        return list;
    }

    /**
     * Synchronized, so two callers cannot both replace loadTask. The old task is cancelled before
     * the new one starts.
     */
    final synchronized void getItemSpacing() {
        AsyncTask task = this.loadTask;
        if(task != null) {
            task.cancel(true);
            this.loadTask = null;
        }

        this.loadTask = new PageLoadTask(this, this.getActivity());
        this.loadTask.execute();
    }

    final void layoutItems() {
        setItems(dismissPopup());
        refreshMenu();
        // Setting the adapter again rebuilds the pages before the pager moves to the current one.
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentIndex, true);
    }

    private void openEditSchedule(final long atTime) {
        Intent intent = new Intent(getActivity(), ScheduleEditActivity.class);
        intent.putExtra("isSelfEvent", false);
        ArrayList searchUsers;
        // For all users, the list is passed as is and must be an ArrayList for this cast.
        // Otherwise only the current page's entry is passed.
        if (searchAllUsers) {
            searchUsers = (ArrayList) searchList;
        } else {
            searchUsers = new ArrayList<>();
            searchUsers.add(searchList.get(currentIndex));
        }
        intent.putParcelableArrayListExtra("searchUsers", searchUsers);
        intent.putExtra("start_date", KunaiCommonUtil.formatDateMillis(atTime, "yyyy/MM/dd(E)"));
        intent.putExtra("fromNoSchedule", true);
        intent.putExtra("isFromSearch", true);
        startActivity(intent);
    }

    @Override
    public void populateItems(List items) {
        // The given items are ignored; the toolbar is always rebuilt from the current page.
        this.setItems(this.dismissPopup());
    }

    private void showAddMenu(final long atTime) {
        // With more than one searched entry, the dialog offers the current entry's value or all
        // members, and TimeDialogClickListener handles the choice with atTime. A null list or a
        // single entry opens the editor directly.
        if(this.searchList != null && this.searchList.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String[] list = {((CheckBoxBean)this.searchList.get(this.currentIndex)).getValue(), this.getString(R.string.sc_all_members_dialog)};
            builder.setTitle(R.string.sc_book_register);
            builder.setIcon(R.drawable.common_tool_popup_add);
            builder.setItems(list, new TimeDialogClickListener(this, atTime));
            builder.create().show();
        }
        else {
            this.openEditSchedule(atTime);
        }
    }
}
