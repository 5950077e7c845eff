/*
 * Screen that lists the follow comments of one schedule event and lets the user add, delete and
 * re-sort them. onCreate reads the event and its flags from the arguments. onActivityCreated
 * creates the repository and the adapter, and also the comment input when editing is requested.
 * Each onResume or return to the page checks the job lists and then starts a ScheduleLoadTask,
 * which onPause cancels. Static helpers taking the fragment share its fields followList,
 * pendingFollow, needsReload and the repository, and going back reports a result to the target
 * fragment.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.dao.JobRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.prefs.ScheduleDetailUsageLogger;
import com.cybozu.kunailite.schedule.bean.EventFollowBean;
import com.cybozu.kunailite.schedule.alarm.ScheduleHelper;
import com.cybozu.kunailite.schedule.alarm.ScheduleUtil;
import com.cybozu.kunailite.schedule.bean.ScheduleInfoBean;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;
import com.cybozu.kunailite.schedule.provider.ScheduleSyncer;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;
import com.cybozu.kunailite.ui.toolbar.TextItem;
import com.cybozu.kunailite.widget.ScheduleListWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScheduleFollowFragment extends BaseSubmitFragment implements View.OnClickListener,
        DialogInterface.OnClickListener {
    /**
     * Set in onCreate from the target fragment. It stays null when there is no target, or when the
     * target does not implement FollowResultCallback, and no result is then reported.
     */
    private FollowResultCallback callback;
    /**
     * At most one load task is kept: reloadFollows cancels the previous task before starting
     * another.
     */
    ScheduleLoadTask followTask;
    private boolean toFollowEdit = false;
    String eventMasterId;
    /**
     * The id from the arguments. allowsBackNavigation compares eventMasterId against it to choose
     * between RESULT_OK and RESULT_CANCELED.
     */
    private String originalEventMasterId;
    boolean isConfirmed;
    FollowBalloonAdapter followAdapter;

    boolean isSelfEvent;
    boolean needsReload = false;
    /**
     * Holds the follow built by postFollow, or the one picked by the trash button for deletion;
     * deletePendingFollow acts on it.
     */
    EventFollowBean pendingFollow;
    List followList;
    private ListView followListView;
    /**
     * Comment input fragment. When it is non-null the input is open, which hides the add and sort
     * items and makes back close the input rather than the screen.
     */
    CommentsDialogFragment actionMenu;
    String userId;
    String startTime;
    /**
     * Passed to getEventsByCategory for the user's own events, and chooses the sort item's icon
     * and label.
     */
    boolean ascendingOrder = false;
    /**
     * Set by loadFollowData and used to disable the add-comment item.
     */
    boolean followFailed;
    private String followsSignature;
    List followIds;
    String eventType;
    ScheduleRepository followRepository;

    /**
     * Does nothing when no follow is pending. Repository failures reach the caller as a
     * KunaiException.
     */
    static void deletePendingFollow(ScheduleFollowFragment fragment) throws KunaiException {
        EventFollowBean follow = fragment.pendingFollow;
        if (follow != null) {
            fragment.followRepository.deleteFollow(follow);
        }
    }

    final void layoutItems() {
        List items = getItems();
        // Keeps only the first toolbar item, the title, while the comment input is shown.
        while (items.size() > 1) {
            items.remove(1);
        }
        refreshMenu();
        int[] buttonLabels = { R.string.comment_post, R.string.sc_tab_menu_cancel };
        String signature;
        // When the check on followsSignature passes, no signature is used. Otherwise a value such
        // as "Regards" becomes "\n\n--\nRegards", with a blank line and a separator line ahead of
        // it.
        if (androidx.core.app.h.e(followsSignature)) {
            signature = null;
        } else {
            signature = "\n\n--\n" + followsSignature;
        }
        actionMenu = CommentsDialogFragment.newInstance(buttonLabels, 0, signature);
        actionMenu.setCallback(new CommentInputListener(this));
    }

    final List buildMenuItems() {
        ArrayList items = new ArrayList();
        items.add(new TextItem(R.string.sc_follow_list));

        // While the comment input is open, only the title item is returned.
        if (actionMenu == null) {
            MenuEntry addCommentItem = new IconMenuItem(
                    R.drawable.common_tool_add_comment, new CommentAddClickListener(this),
                    R.string.comment_add);
            addCommentItem.setEnabled(!this.followFailed);
            items.add(addCommentItem);


            MenuEntry sortItem = null;
            // The icon shows the opposite direction from the label. For example, ascending order
            // gets the descending icon together with the ascending label.
            if(this.ascendingOrder){
                sortItem = new IconMenuItem(R.drawable.common_menu_view_descending,null,
                    R.string.date_order_asc);
            }else{
                sortItem = new IconMenuItem(R.drawable.common_menu_view_ascending,null,
                R.string.date_order_desc);
            }
            sortItem.setClickListener(new SortToggleClickListener(this));
            sortItem.setDisplayMode(9);
            items.add(sortItem);

        }

        return items;
    }

    // Marks the follow list for reloading unless the event is the user's own.
    static void markNeedsReload(ScheduleFollowFragment fragment) {
        if (!fragment.needsReload && !fragment.isSelfEvent) {
            fragment.needsReload = true;
        }
    }

    public void dismissPopup() {
        if (actionMenu != null) {
            androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(actionMenu);
            // commitAllowingStateLoss lets the removal go through even after state is saved, at
            // the risk of it being lost on a restore.
            transaction.commitAllowingStateLoss();
            actionMenu = null;
            // The menu is rebuilt after actionMenu is cleared, so the add and sort items come
            // back.
            setItems(buildMenuItems());
            refreshMenu();
        }
    }

    final void reloadFollows() {
        if (followTask != null) {
            followTask.cancel(true);
            followTask = null;
        }
        followTask = new ScheduleLoadTask(this,getActivity());
        followTask.execute(new Object[0]);
    }

    private void loadFollowData() {
        boolean failed = false;
        try {
            JobRepository repository = new JobRepository(getActivity());
            HashMap <String, List <String>> groupIns = repository.groupIdLists(AppType.SCHEDULE);
            followIds = groupIns.get("followIdList");
            List <String> followError = groupIns.get("errorIdList");
            List <String> followProcess = groupIns.get("idList");
            // The schedule job lists decide whether this event has pending or failed work.
            // followIds is kept from the same lookup.
            followFailed = KunaiCommonUtil.containsInEither(followProcess, followError, eventMasterId);

        }
        catch (KunaiException ae) {
            ae.buildDialog(getActivity()).show();
            failed = true;
        }
        // If loading fails, its dialog is shown and the reload is skipped, so the list keeps its
        // previous contents.
        if (!failed) {
            reloadFollows();
            return;
        }

    }

    @Override
    public void onPause() {
        // Cancelling here keeps a load from finishing while the screen is paused; onResume starts
        // a fresh one.
        if (followTask != null) {
            followTask.cancel(true);
            followTask = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFollowData();
    }

    /**
     * Always returns true. With the input open, back only closes it; otherwise the result is
     * reported and the fragment is popped.
     */
    @Override
    public boolean allowsBackNavigation() {
        if (actionMenu != null) {
            dismissPopup();

        } else {
            if (callback != null) {
                // For example, original id "100" and current id "100" give RESULT_CANCELED with no
                // data. A changed id gives RESULT_OK with the new id and isConfirmed.
                if (!originalEventMasterId.equals(eventMasterId)) {
                    Bundle arguments = new Bundle();
                    arguments.putString("eventMasterId", eventMasterId);
                    arguments.putBoolean("isConfirmed", isConfirmed);
                    callback.onResult(this.getTargetRequestCode(), Activity.RESULT_OK, arguments);
                }
                else{
                    callback.onResult(this.getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                }
            }
            getFragmentManager().popBackStack();
        }
        return true;
    }

    @Override
    public void onReturnToPage() {
        loadFollowData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sc_follow_trash) {
            ScheduleDetailUsageLogger.getInstance()
                    .record(
                            "ScheduleDetailDeleteComment",
                            "",getActivity());
            // The trash view's tag holds its follow. This fragment listens to the yes/no dialog,
            // and the positive answer starts the delete task.
            pendingFollow = (EventFollowBean) v.getTag();
            KunaiCommonUtil.showYesNoDialog(getActivity(),
                    getString(R.string.sc_follow_delete_dialog), this);
            return;
        }
    }

    public static ScheduleFollowFragment newInstance(Bundle inputArgs) {
        ScheduleFollowFragment fragment = new ScheduleFollowFragment();
        fragment.setArguments(inputArgs);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        Bundle args = this.getArguments();
        if (args != null) {
            // Both ids start out equal, so only a later change to eventMasterId makes back
            // navigation return RESULT_OK.
            this.originalEventMasterId = eventMasterId =args.getString("eventMasterId");
            this.eventType = args.getString("event_type");
            this.startTime = args.getString("startTime");
            // isConfirmed and isSelfEvent default to true when their keys are absent.
            isConfirmed = args.getBoolean("isConfirmed",true);
            this.isSelfEvent = args.getBoolean("isSelfEvent", true);
            this.toFollowEdit = args.getBoolean("toFollowEdit", false);
            this.followsSignature = androidx.core.app.h
                    .b(SettingsCache.settings
                            .get("followsSignature"));
        }


        // A null target casts to a null callback. A target of another type throws
        // ClassCastException, which is printed and then ignored.
        try {
                this.callback = (FollowResultCallback) getTargetFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(bundle);
    }

    /**
     * A follow is the user's own when its trimmed display name equals userId; a null display name
     * counts as empty, and a null follow is never own. For example, userId "7" matches " 7 ".
     * userId is set in onActivityCreated, which must have run first.
     */
    static boolean isOwnFollow(ScheduleFollowFragment fragment, EventFollowBean follow) {
        if (follow != null) {
            String creatorId = follow.getDisplayName() == null ? "" : follow.getDisplayName();
            if (fragment.userId.equals(creatorId.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int confirm) {
        // Any answer other than the positive button only cancels the dialog, and pendingFollow
        // stays set.
        if (confirm != DialogInterface.BUTTON_POSITIVE) {
            dialog.cancel();
            return;
        } else {
            ScheduleFollowDeleteTask task = new ScheduleFollowDeleteTask(this,getActivity());
            task.execute();
        }
    }

    // Reads the follows from the arguments, the local schedule store or the follow repository.
    static void loadFollows(ScheduleFollowFragment fragment) throws KunaiException {
        if (!fragment.isSelfEvent) {
            // Without a pending reload, the list is taken from the "lstFollows" argument instead
            // of the repository.
            if (!fragment.needsReload && fragment.getArguments() != null) {
                fragment.followList = fragment.getArguments().getParcelableArrayList("lstFollows");
            } else {
                String eventId = fragment.eventMasterId;
                // The old size is used to detect a change. For example, 3 cached follows and 4
                // fetched ones rewrite the local store, while 3 and 3 leave it alone. A null or
                // empty list counts as 0.
                int previousCount = !KunaiCommonUtil.isCollectionEmpty(fragment.followList) ? fragment.followList.size() : 0;
                ScheduleInfoBean event = fragment.followRepository.getEventById(eventId);
                // followList is replaced only when the event exists. Fetched follows that are
                // empty still replace it, but nothing further happens.
                if (event != null && !KunaiCommonUtil.isCollectionEmpty(fragment.followList = event.getFollows())
                        && previousCount != fragment.followList.size()) {
                    // needsReload ends up true, since this branch runs only for events that are
                    // not the user's own.
                    fragment.needsReload = false;
                    if (!fragment.isSelfEvent) {
                        fragment.needsReload = true;
                    }
                    // Only events whose member list includes the current user are rewritten: the
                    // old copy is removed, the new one is saved, and then the list widget receives
                    // an update broadcast.
                    if (fragment.getArguments() != null && ScheduleHelper.containsCurrentUser(fragment.getArguments()
                            .getParcelableArrayList("TRANS_KEY_MEMBER_LIST"))) {
                        ScheduleSyncer store = new ScheduleSyncer(fragment.getActivity());
                        store.removeEvent(eventId);
                        store.saveEvent(event);
                        fragment.getActivity().sendBroadcast(ScheduleListWidget.getUpdateIntent(fragment.getActivity()));
                    }
                }
            }
        } else {
            String eventId = fragment.eventMasterId;
            // The user's own events always come from the repository, ordered by ascendingOrder.
            fragment.followList = fragment.followRepository.getEventsByCategory(eventId, fragment.ascendingOrder);
        }
    }

    /**
     * Menu items are rebuilt first, so changes to followFailed and the sort order appear together
     * with the new list.
     */
    static void showFollows(ScheduleFollowFragment fragment) {
        fragment.setItems(fragment.buildMenuItems());
        fragment.followAdapter.setItems(fragment.followList);
        fragment.followAdapter.notifyDataSetChanged();
        fragment.refreshMenu();
    }

    @Override
    public void onAttach(Context activity) {
        // Other users' events start by reloading from the repository instead of the argument list;
        // the load itself starts in onResume, once the repository exists.
        if(!isSelfEvent){
            this.needsReload = true;
        }
        super.onAttach(activity);
    }

    static void postFollow(ScheduleFollowFragment fragment, String comment) {
        // The converted type name is written back into eventType and then copied onto the new
        // follow.
        fragment.eventType = ScheduleUtil.toScheduleTypeName(fragment.eventType);
        String text = androidx.core.app.h.b((Object) comment);
        (fragment.pendingFollow = new EventFollowBean()).setStartTime(fragment.startTime);
        fragment.pendingFollow.setEventType(fragment.eventType);
        // The event id goes to setUserName and the comment text to setUserId. pendingFollow keeps
        // the new follow for the add task.
        fragment.pendingFollow.setUserName(fragment.eventMasterId);
        fragment.pendingFollow.setUserId(text);
        ArrayList members = fragment.getArguments() != null
                ? fragment.getArguments().getParcelableArrayList("TRANS_KEY_MEMBER_LIST") : null;
        // The follow counts as from a participant when the event is the user's own or its member
        // list includes the current user. A missing member list is passed on as null.
        fragment.pendingFollow.setParticipant(fragment.isSelfEvent || ScheduleHelper.containsCurrentUser(members));
        new ScheduleFollowAddTask(fragment, fragment.getActivity()).execute();
    }

    @Override
    public void populateItems(List wrappedItems) {
        List items = buildMenuItems();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here, after the view exists and before onResume, so the load started there finds
        // the repository and the adapter.
        this.userId = androidx.core.app.h.b(SettingsCache.settings
                .get("userId"));
        this.followRepository = new ScheduleRepository(getActivity());
        followAdapter = new FollowBalloonAdapter(this, this.followList);
        this.followListView.setAdapter(followAdapter);
        // When the screen is opened for editing, the comment input is built and placed into the
        // comments container right away.
        if(this.toFollowEdit){
            layoutItems();
            androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.comments,actionMenu);
            transaction.commitAllowingStateLoss();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_follow, container,false);
    }

    @Override
    public void onViewCreated(View itemFragment, Bundle savedInstanceState) {
        this.followListView = (ListView) itemFragment.findViewById(R.id.sc_follows);
    }
}
