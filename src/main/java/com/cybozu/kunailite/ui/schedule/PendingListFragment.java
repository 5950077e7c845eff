/*
 * Lists jobs still waiting to be synced, with one expandable group per app type, and lets the user
 * edit or delete them. reloadGroups rebuilds the shared groups list from JobRepository through the
 * four loaders and addGroup, which wraps each TaskPair in a PendingItem under an ItemHolder.
 * updateEntry patches a single row when a sync change arrives, and the adapter is notified after
 * each rebuild or patch. editEntry marks a job Editing and opens its editor, and onActivityResult
 * writes the edit back and reloads. onViewCreated must run before onActivityCreated, which binds
 * the adapter to pendingList.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.LocalDataSync;
import com.cybozu.kunailite.base.model.AppInfo;
import com.cybozu.kunailite.base.model.IconInfo;
import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.bean.RecordInfo;
import com.cybozu.kunailite.common.bean.ItemQuery;
import com.cybozu.kunailite.common.bean.ItemType;
import com.cybozu.kunailite.common.bean.SyncStatus;
import com.cybozu.kunailite.common.bean.TaskPair;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.database.dao.JobRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.async.ModuleSyncTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.util.NotificationHelper;
import com.cybozu.kunailite.mail.MailEditActivity;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.message.MessageEditActivity;
import com.cybozu.kunailite.message.bean.MessageDetailData;
import com.cybozu.kunailite.message.bean.MessageInfo;
import com.cybozu.kunailite.message.bean.MessageRecord;
import com.cybozu.kunailite.message.bean.MessageSummaryWrapper;
import com.cybozu.kunailite.message.store.MessageStore;
import com.cybozu.kunailite.launcher.AppTypeMatcher;
import com.cybozu.kunailite.launcher.LaunchHelper;
import com.cybozu.kunailite.schedule.bean.EventFollowBean;
import com.cybozu.kunailite.schedule.bean.GroupBean;
import com.cybozu.kunailite.schedule.bean.ScheduleInfoBean;
import com.cybozu.kunailite.schedule.bean.ScheduleOwnerBean;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;
import com.cybozu.kunailite.ui.ScheduleEditActivity;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.TextItem;
import com.cybozu.kunailite.workflow.model.Petition;
import com.cybozu.kunailite.workflow.model.PetitionOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment用于显示未同步的日程、消息、流程、邮件列表。
 */
public class PendingListFragment extends OverflowMenuBase implements View.OnClickListener {

    /**
     * Created in onActivityCreated; every load, delete and status write goes through it, so
     * handlers that use it must not run before that call.
     */
    JobRepository pendingStore;
    ExpandableListView pendingList;
    ExpandableItemAdapter pendingAdapter;
    /**
     * Entry whose edit result onActivityResult stores; it must hold a TaskPair with a task when a
     * result comes back, since its task is dereferenced in both branches.
     */
    TaskPair pendingEntry;

    /**
     * List of ItemHolder groups; the same list object is handed to the adapter, and reloadGroups
     * and updateEntry change it in place before calling notifyDataSetChanged.
     */
    List groups = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pending_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Row clicks go to ChildClickListener and group clicks to ConsumeGroupClickListener; both
        // are set before the adapter exists.
        pendingList = (ExpandableListView) view.findViewById(R.id.pending_list_list);
        pendingList.setOnChildClickListener(new ChildClickListener(this));
        pendingList.setOnGroupClickListener(new ConsumeGroupClickListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The store must exist before reloadGroups runs at the end of this method, and pendingList
        // must already have been set by onViewCreated.
        pendingStore = new JobRepository(getActivity());

        pendingAdapter = new ExpandableItemAdapter(this, groups);
        pendingList.setAdapter(pendingAdapter);
        // registerListeners covers only tasks already queued; the queue's change listener is set
        // right after.
        registerListeners();
        DownloadQueue.getInstance().setChangeListener(new RefreshListener(this));
        reloadGroups();

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Adds a title text item to the toolbar, plus a sync-history icon whose click goes to
     * SyncHistoryClickListener.
     */
    @Override
    public void populateItems(List items) {
        items.add(new TextItem(R.string.pending_list));
        SyncHistoryClickListener syncHistoryClickListener = new SyncHistoryClickListener(this);
        items.add(new IconMenuItem(R.drawable.sync_tool_history, syncHistoryClickListener, R.string.sync_history));
    }

    /**
     * 重新加载pending list上的group
     */
    private void reloadGroups() {
        try {
            // Cleared first, so every call rebuilds all groups from the store; if a loader throws,
            // notifyDataSetChanged is skipped and the exception's dialog is shown instead.
            groups.clear();
            // With an app list, group order and titles follow the loaded AppInfo list, and apps
            // of no known type get no group. Without one, the order is fixed as schedule, message,
            // workflow, mail, and each group appears only if the store has that resource.
            if (LaunchHelper.isApiAtLeast130(getActivity())) {
                LocalDataSync dataSyncManager = new LocalDataSync(getActivity());
                List appInfoList = dataSyncManager.loadAll();
                if (!KunaiCommonUtil.isCollectionEmpty(appInfoList)) {
                    for (Iterator iterator = appInfoList.iterator(); iterator.hasNext(); ) {
                        AppInfo appInfo = (AppInfo) iterator.next();
                        // Every AppInfo needs at least one item; get(0) throws on an empty item
                        // list.
                        String title = ((IconInfo) appInfo.getItems().get(0)).getTitle();
                        String url = appInfo.getUrl();
                        // Each app matches at most one branch, checked in the order mail, message,
                        // schedule, workflow and keyed on the app's title, while the group title
                        // comes from the app's first icon item.
                        if (AppTypeMatcher.isMailApp(appInfo.getTitle())) {
                            List pendingMails = getMailItems();
                            addGroup(url, title, pendingMails);
                        } else if (AppTypeMatcher.isMessageApp(appInfo.getTitle())) {
                            List pendingDiaries = getMessageItems();
                            addGroup(url, title, pendingDiaries);
                        } else if (AppTypeMatcher.isScheduleApp(appInfo.getTitle())) {
                            List pendingSchedules = getScheduleItems();
                            addGroup(url, title, pendingSchedules);
                        } else if (AppTypeMatcher.isWorkflowApp(appInfo.getTitle())) {
                            List pendingWorkflows = loadWorkflowItems();
                            addGroup(url, title, pendingWorkflows);
                        }
                    }
                }
            } else {
                if (pendingStore.existsResource(R.string.app_schedule)) {
                    List pendingSchedules = getScheduleItems();
                    addGroup("", "", pendingSchedules);
                }
                if (pendingStore.existsResource(R.string.app_message)) {
                    List pendingDiaries = getMessageItems();
                    addGroup("", "", pendingDiaries);
                }
                if (pendingStore.existsResource(R.string.app_workflow)) {
                    List pendingWorkflows = loadWorkflowItems();
                    addGroup("", "", pendingWorkflows);
                }
                if (pendingStore.existsResource(R.string.app_mail)) {
                    List pendingMails = getMailItems();
                    addGroup("", "", pendingMails);
                }
            }

            pendingAdapter.notifyDataSetChanged();

        } catch (KunaiException e) {
            e.buildDialog(getActivity()).show();
        }

    }

    /**
     * An app with nothing pending still gets a group: an empty result is replaced by one TaskPair
     * that has only its attachment type set and no task, and addGroup shows it as a row without a
     * subject. The three loaders below follow the same rule for their own type.
     */
    private List getMailItems() throws KunaiException {
        List pendingMails = pendingStore.listSummaries(AppType.MAIL);
        if (KunaiCommonUtil.isCollectionEmpty(pendingMails)) {
            TaskPair t = new TaskPair();
            t.setAttachment(AppType.MAIL);
            pendingMails = new ArrayList();
            ((List) pendingMails).add(t);
        }
        return pendingMails;
    }

    private List getMessageItems() throws KunaiException {
        List pendingDiaries = pendingStore.listSummaries(AppType.MESSAGE);
        if (KunaiCommonUtil.isCollectionEmpty(pendingDiaries)) {
            TaskPair t = new TaskPair();
            t.setAttachment(AppType.MESSAGE);
            pendingDiaries = new ArrayList();
            ((List) pendingDiaries).add(t);
        }
        return pendingDiaries;
    }

    private List getScheduleItems() throws KunaiException {
        List pendingSchedules = pendingStore.listSummaries(AppType.SCHEDULE);
        if (KunaiCommonUtil.isCollectionEmpty(pendingSchedules)) {
            TaskPair t = new TaskPair();
            t.setAttachment(AppType.SCHEDULE);
            pendingSchedules = new ArrayList();
            ((List) pendingSchedules).add(t);
        }
        return pendingSchedules;
    }

    private List loadWorkflowItems() throws KunaiException {
        List pendingWorkflows = pendingStore.listSummaries(AppType.WORKFLOW);
        if (KunaiCommonUtil.isCollectionEmpty(pendingWorkflows)) {
            TaskPair t = new TaskPair();
            t.setAttachment(AppType.WORKFLOW);
            pendingWorkflows = new ArrayList();
            ((List) pendingWorkflows).add(t);
        }
        return pendingWorkflows;
    }

    /**
     * 注册监听器
     */
    final void registerListeners() {
        // Only tasks queued at call time get a progress listener, and each one gets its own
        // BeanCallback bound to this fragment.
        List tasks = DownloadQueue.getInstance().getTasks();
        for (Iterator iterator = tasks.iterator(); iterator.hasNext(); ) {
            ModuleSyncTask moduleSyncTask = (ModuleSyncTask) iterator.next();
            moduleSyncTask.setProgressListener(new BeanCallback(this));
        }
    }

    /**
     * 当界面组件被点击时的操作，trash按钮的点击操作器。
     */
    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.pending_item_trash:

                    // Deleting is allowed only while the download queue is empty; with any task
                    // queued, the click does nothing.
                    if (DownloadQueue.getInstance().isTasksEmpty()) {
                        // The trash view's tag carries the row's TaskPair; after the delete, the
                        // groups are rebuilt and the sync status notification is refreshed.
                        TaskPair entry1 = (TaskPair) v.getTag();
                        pendingStore.deleteJob(entry1.getTask().getId(), entry1.getAttachment());
                        reloadGroups();
                        NotificationHelper.updateSyncStatus(getActivity());
                    }
                    break;

                case R.id.pending_item_sync_status_lay:
                    // In this case the tag is the row's sync status description text.
                    String desc = (String) v.getTag();
                    if (!androidx.core.app.h.e(desc)) {
                        KunaiCommonUtil.showConfirmDialog(getActivity(), desc, " ", null);
                    }
                    break;

                default:
                    break;
            }
        } catch (KunaiException e) {
            e.buildDialog(getActivity()).show();
        }
    }

    /**
     * 将未同步内容设为编辑中，并打开对应的编辑画面。
     */
    void editEntry(TaskPair entry) {
        try {
            // Only the stored status becomes Editing; the in-memory task keeps its old status,
            // which the cancel branch of onActivityResult writes back.
            pendingStore.updateStatus(entry.getTask().getId(), SyncStatus.Editing, entry.getAttachment());
            Bundle bundle = new Bundle();
            bundle.putSerializable("events_bean", entry.getTask().getContent());
            // Each editor is started with request code 1 and receives the job content under
            // events_bean; for any other type no editor is started.
            if (entry.getAttachment().equals(AppType.SCHEDULE)) {
                Intent intent = new Intent(getActivity(), ScheduleEditActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            } else if (entry.getAttachment().equals(AppType.MESSAGE)) {
                bundle.putBoolean("isFromPending", true);
                Intent intent = new Intent(getActivity(), MessageEditActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            } else if (entry.getAttachment().equals(AppType.MAIL)) {
                // Mail also passes the task's progress as the operate type and repeats the content
                // under mailPendingBean.
                bundle.putInt("mailOperateType", entry.getTask().getProgress());
                bundle.putSerializable("mailPendingBean", entry.getTask().getContent());
                Intent intent = new Intent(getActivity(), MailEditActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        } catch (KunaiException e) {
            e.buildDialog(getActivity()).show();
        }
    }

    /**
     * 同步结果变化时，更新对应group中的未同步内容。
     */
    void updateEntry(ItemQuery change) throws KunaiException {
        // Stays null unless a row matched, and then it gates the group write-back and the adapter
        // refresh.
        List changedItems = null;
        // Only ItemType.Item is handled. A null task from findJob means the job no longer exists
        // in the store.
        if (change.getKind() == ItemType.Item) {
            // The change's timestamp serves as the job id and its source as the app type; findJob
            // returns the job's current state in the store.
            long id = change.getTimestamp();
            AppType type = change.getSource();
            TransferTask task = pendingStore.findJob(id, type);
            int size = groups.size();
            // i is declared outside the group loop, but only one group is ever scanned, because
            // the outer loop breaks at the first group whose type code matches.
            int i = 0;
            int groupIndex;
            for (groupIndex = 0; groupIndex < size; groupIndex++) {
                ItemHolder holder = (ItemHolder) groups.get(groupIndex);
                // Groups are matched by type code, not by object identity.
                if (type.getCode() == holder.getType().getCode()) {
                    List groupItems = holder.getItems();
                    int itemCount = groupItems.size();
                    for (; i < itemCount; i++) {
                        // Rows whose TaskPair or task is null, such as the placeholder row, are
                        // skipped.
                        TaskPair entry = ((PendingItem) groupItems.get(i)).getPendingBean();
                        if (entry != null && entry.getTask() != null && entry.getTask().getId() == id) {
                            // A null task means the job is gone from the store; otherwise the
                            // row's task is replaced with the freshly loaded one.
                            if (task == null) {
                                // A gone job's row is removed unless it is the group's only row;
                                // there its task is set to null and the row stays as the group's
                                // no-data row. Example: with 3 items, a match at any index removes
                                // the row, while with 1 item the row stays.
                                if (itemCount == 1) {
                                    ((PendingItem) groupItems.get(i)).getPendingBean().setTask((TransferTask) null);
                                } else {
                                    groupItems.remove(i);
                                }
                            } else {
                                ((PendingItem) groupItems.get(i)).getPendingBean().setTask(task);
                            }
                            changedItems = groupItems;
                            break;
                        }
                    }
                    // Reached once the matching group has been scanned, whether or not a row
                    // matched, which leaves groupIndex on that group.
                    break;
                }
            }
            // changedItems is set only inside the matched group, so groupIndex is still that
            // group's index here, and setItems stores the same list that was edited in place.
            if (changedItems != null) {
                ((ItemHolder) groups.get(groupIndex)).setItems(changedItems);
                pendingAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 根据未同步日程/流程/邮件/消息信息在界面上生成对应的group。
     *
     * @param groupName 组名
     * @param url       来源URL
     * @param pendings  未同步内容
     */
    private void addGroup(String groupName, String url, List pendings) {
        // A null or empty list adds nothing; the loaders above replace an empty result with one
        // placeholder, so their groups are kept.
        if (!KunaiCommonUtil.isCollectionEmpty(pendings)) {
            int iconRes = 0;
            String title = "";
            TaskPair tp = (TaskPair) pendings.get(0);
            // The first item's attachment decides the group's type, title and icon, so all items
            // in one list are taken to share that type; each loader fetches a single AppType.
            AppType t = tp.getAttachment();
            // When the h.e check on groupName passes, the title comes from the type's string
            // resource, and a type outside the four cases gets a null title; otherwise groupName
            // itself is used as the title.
            if (androidx.core.app.h.e(groupName)) {
                switch (t) {
                    case MAIL:
                        title = getActivity().getString(R.string.pending_title_mail);
                        break;

                    case MESSAGE:
                        title = getActivity().getString(R.string.pending_title_message);
                        break;

                    case SCHEDULE:
                        title = getActivity().getString(R.string.pending_title_schedule);
                        break;

                    case WORKFLOW:
                        title = getActivity().getString(R.string.pending_title_workflow);
                        break;

                    default:
                        title = null;
                        break;
                }
            } else {
                title = groupName;
            }

            // iconRes stays 0 unless the h.e check on url passes, in which case the type's prefix
            // selects a module icon.
            if (androidx.core.app.h.e(url)) {
                iconRes = LaunchHelper.getModuleIconRes(t.getPrefix());
            }
            List items = new ArrayList();
            for (Iterator iterator = pendings.iterator(); iterator.hasNext(); ) {
                TaskPair entry = (TaskPair) iterator.next();

                // Every TaskPair, placeholder or not, becomes one PendingItem that carries url,
                // icon and the entry.
                PendingItem item = new PendingItem(this, url, iconRes, entry);

                // Placeholder rows have no task and keep whatever title PendingItem starts with;
                // for all other rows, value starts empty and stays empty when the content or a
                // nested field is null.
                if (entry.getTask() != null) {
                    String value = "";
                    switch (entry.getAttachment()) {
                        case MAIL:
                            MailMessage dmi = (MailMessage) entry.getTask().getContent();
                            // Mail rows show the subject, or the untitled-mail string when the h.e
                            // check on the subject passes.
                            if (dmi != null) {
                                if (!androidx.core.app.h.e(dmi.getSubject())) {
                                    value = dmi.getSubject();
                                } else {
                                    value = getActivity().getString(R.string.mail_untitled);
                                }
                            }
                            break;

                        case MESSAGE:
                            TransferTask ta = entry.getTask();
                            MessageDetailData messageDetailData = new MessageDetailData();
                            ActionType category = ta.getCategory();
                            // Follow add/delete tasks carry a MessageSummaryWrapper, and the
                            // subject comes from the thread found by the follow's date; any
                            // exception there is only logged, and the fresh MessageDetailData is
                            // kept.
                            if (category.equals(ActionType.MessageAddFollow) || category.equals(ActionType.MessageDeleteFollow)) {
                                try {
                                    MessageSummaryWrapper fbw = (MessageSummaryWrapper) ta.getContent();
                                    if (fbw != null) {
                                        MessageInfo messageInfo = fbw.getFollow();
                                        if (messageInfo != null) {
                                            MessageStore ms = new MessageStore(getActivity());
                                            messageDetailData = ms
                                                    .getThreadWithDetail(messageInfo
                                                            .getDate());
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.warning(e);
                                }
                            } else {
                                // Other message tasks carry the MessageDetailData itself.
                                messageDetailData = (MessageDetailData) ta.getContent();
                            }
                            if (messageDetailData != null) {
                                MessageRecord post = messageDetailData.getMessage();
                                if (post != null) {
                                    value = post.getSubject();
                                }
                            }
                            break;

                        case SCHEDULE:
                            TransferTask ta2 = entry.getTask();
                            ScheduleInfoBean scheduleInfoBean = new ScheduleInfoBean();
                            ActionType category2 = ta2.getCategory();
                            // Follow add/delete tasks carry an EventFollowBean, whose user name
                            // slot holds the event id. Detail is looked up through a GroupBean
                            // holding only that id, and a failed lookup is only logged.
                            if (category2.equals(ActionType.ScheduleFollowAdd)
                                    || category2.equals(ActionType.ScheduleFollowDelete)) {
                                EventFollowBean fdb = (EventFollowBean) ta2.getContent();
                                ScheduleRepository ssp = new ScheduleRepository(getActivity());
                                GroupBean gb = new GroupBean();
                                gb.setId(fdb.getUserName());
                                try {
                                    scheduleInfoBean = ssp.getEventDetail(gb);
                                } catch (KunaiException e) {
                                    Logger.warning(e);
                                }
                            } else {
                                // Other schedule tasks carry the ScheduleInfoBean directly.
                                scheduleInfoBean = (ScheduleInfoBean) ta2.getContent();
                            }
                            if (scheduleInfoBean != null) {
                                ScheduleOwnerBean srb1 = scheduleInfoBean.getOwner();
                                if (srb1 != null) {
                                    // The row title is the owner's event menu and title, combined
                                    // by joinWithColon.
                                    value = KunaiCommonUtil.joinWithColon(srb1.getEventMenu(),
                                            srb1.getTitle());
                                }
                            }
                            break;

                        case WORKFLOW:
                            PetitionOperation fob = (PetitionOperation) entry.getTask()
                                    .getContent();
                            if (fob != null) {
                                Petition fb = fob.getPetition();
                                if (fb != null) {
                                    // Workflow rows are titled with the petition's applicant name.
                                    value = fb.getApplicantName();
                                }
                            }
                            break;

                        default:
                            break;
                    }

                    item.setTitle(value);
                }
                items.add(item);
            }
            // Each call appends one group, so the group order follows the call order in
            // reloadGroups.
            ItemHolder mInfoH = new ItemHolder(title, items);
            mInfoH.setType(t);
            groups.add(mInfoH);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request code is not checked: every result is applied to pendingEntry, and the groups
        // are reloaded afterwards even if storing failed.
        TaskPair localEntry = pendingEntry;
        try {
            // On OK, the edited bean from events_bean replaces the task content, the status
            // returns to Waiting and the date is set to now, and then the whole task is written
            // back.
            if (resultCode == Activity.RESULT_OK) {

                RecordInfo bean = (RecordInfo) data.getExtras()
                        .getSerializable("events_bean");
                localEntry.getTask().setStatus(SyncStatus.Waiting);
                localEntry.getTask().setDate(new Date());
                localEntry.getTask().setContent(bean);
                pendingStore.updateJob(localEntry.getTask(), localEntry.getAttachment());

                NotificationHelper.updateSyncStatus(getActivity());
            } else {
                // On cancel, the task's in-memory status is written back, which undoes the Editing
                // mark set in editEntry when pendingEntry is the entry that was edited.
                pendingStore.updateStatus(localEntry.getTask().getId(),
                        localEntry.getTask().getStatus(),
                        localEntry.getAttachment());
            }
        } catch (KunaiException e) {
            e.buildDialog(getActivity()).show();
        }

        reloadGroups();
    }
}
