/*
 * A workflow list screen with four folders. Each folder pairs a title in FOLDER_TITLES with the
 * ProcessStatus at the same index in FOLDER_STATUSES, and folderIndex picks the pair.
 * loadWorkflows fills workflowItems from WorkflowRepository for that status and refreshes the list
 * adapter; it runs on resume and on return to the page. populateItems builds the toolbar: a drawer
 * toggle, the folder header, a badge with the unprocessed count, and settings. A row tap opens the
 * detail fragment over this one.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.ui.toolbar.DrawerToggleItem;
import com.cybozu.kunailite.ui.toolbar.FolderHeaderItem;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.MenuEntry;
import com.cybozu.kunailite.ui.toolbar.NotificationBadgeItem;
import com.cybozu.kunailite.ui.view.CustomTextHeader;
import com.cybozu.kunailite.sync.workflow.WorkflowRepository;
import com.cybozu.kunailite.workflow.enums.ProcessStatus;
import com.cybozu.kunailite.workflow.model.ApprovalStep;
import com.cybozu.kunailite.workflow.model.Petition;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

import java.util.ArrayList;
import java.util.List;

public final class WorkflowListFragment extends BaseScreenFragment implements View.OnClickListener {

    /**
     * Runs parallel to FOLDER_STATUSES. Both arrays must keep the same length and order, because
     * folderIndex indexes each of them.
     */
    static final int[] FOLDER_TITLES = new int[]{
            R.string.wf_un_processed, R.string.wf_inbox, R.string.wf_sent_items, R.string.wf_urgent_items
    };
    static final ProcessStatus[] FOLDER_STATUSES = new ProcessStatus[]{
            ProcessStatus.UNPROCESSED, ProcessStatus.RECEIVED, ProcessStatus.SENT, ProcessStatus.URGENT
    };
    /**
     * An index into both folder arrays, from 0 to 3; it starts at 0.
     */
    int folderIndex;
    /**
     * Set by populateItems. onActivityCreated reads it to show the folder title.
     */
    FolderHeaderItem folderItem;
    PtrFrameLayout pullToRefresh;
    /**
     * Holds Petition objects. Each loadWorkflows call replaces the whole list.
     */
    List workflowItems=new ArrayList();
    private List folderList=new ArrayList();
    /**
     * Written by countPendingItems. It is true only when the app notification resource exists and
     * the module menu enables appsModuleId.
     */
    private boolean hasNotificationPermission;
    private FolderAdapter folderClickListener;
    private WorkflowListAdapter listAdapter;
    String appsModuleId;
    private NotificationBadgeItem summaryItem;
    private DrawerToggleItem drawerItem2;

    @Override
    public void onResume() {
        super.onResume();
        this.loadWorkflows(FOLDER_STATUSES[this.folderIndex]);
    }

    @Override
    public void onReturnToPage() {
        // The count comes first because countPendingItems also sets hasNotificationPermission,
        // which the enabled call below reads.
        Context context = this.getActivity();
        int count = countPendingItems(context);
        String summary = KunaiCommonUtil.formatBadgeCount(count);
        summaryItem.setBadgeText(summary);
        summaryItem.setEnabled(hasNotificationPermission);
        this.pullToRefresh.refreshComplete();
        this.updateBadge();
        this.refreshMenu();
        ProcessStatus folder = FOLDER_STATUSES[this.folderIndex];
        loadWorkflows(folder);
    }

    @Override
    public void onClick(View view) {
        // With an empty list nothing opens. Otherwise every petition's id is collected in list
        // order and passed along with the tapped one.
        if (!KunaiCommonUtil.isCollectionEmpty(this.workflowItems)) {
            int len = this.workflowItems.size();
            ArrayList ids = new ArrayList();
            for (int i = 0; i < len; ++i) {
                Petition petition = (Petition) this.workflowItems.get(i);
                String id = petition.getId();
                ids.add(id);
            }
            // The row's tag must hold its Petition.
            Petition petition = (Petition) view.getTag();

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // This fragment is hidden rather than replaced and the change goes on the back stack,
            // so Back pops the detail and shows the list again.
            transaction.addToBackStack("WFDetailBackStack");
            transaction.hide(this);
            transaction.add(R.id.container, WorkflowDetailFragment.newInstance(petition.getId(), ids));
            transaction.commit();
        }
    }

    private int countPendingItems(Context context) {
        try {
            RecordSyncRepository syncRepository = new RecordSyncRepository(context, AppType.WORKFLOW);
            boolean appEnabled = syncRepository.existsResource(R.string.app_notification);
            String moduleId = this.appsModuleId;
            ModuleMenuStore menuStore = new ModuleMenuStore(this.getActivity());
            boolean moduleEnabled = menuStore.isEnabledFor(moduleId);
            boolean enabled;
            // Both checks must pass. An existing app resource with the module disabled gives
            // false, which disables the badge and returns 0.
            if(appEnabled && moduleEnabled) {
                enabled = true;
            } else {
                enabled = false;
            }

            this.hasNotificationPermission = enabled;
            if(this.hasNotificationPermission) {
                WorkflowRepository repository = new WorkflowRepository(context);
                ProcessStatus status = ProcessStatus.UNPROCESSED;
                // findSteps is keyed by the status ordinal as a string, so reordering the
                // ProcessStatus constants changes the key passed in.
                String statusCode = String.valueOf(status.ordinal());
                List steps = repository.findSteps(statusCode);
                // A null or empty result falls through to 0.
                if(!KunaiCommonUtil.isCollectionEmpty(steps)) {
                    return steps.size();
                }
            }
        } catch (Exception e) {
            // Any exception is logged and yields 0. A failure before the flag is written leaves
            // hasNotificationPermission at its previous value.
            Logger.warning(e);
        }

        return 0;
    }

    /**
     * Builds the list screen for the given module, read back in onCreate.
     */
    public static WorkflowListFragment newInstance(String moduleId) {
        WorkflowListFragment fragment = new WorkflowListFragment();
        Bundle args = new Bundle();
        args.putString("apps_module_id", moduleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments leave appsModuleId null, and countPendingItems then passes null to
            // isEnabledFor.
            appsModuleId = arguments.getString("apps_module_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.workflow_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView listView = (ListView)view.findViewById(R.id.wf_list);
        LinearLayout emptyView = (LinearLayout)view.findViewById(R.id.wf_no_data);
        this.pullToRefresh = (PtrFrameLayout)view.findViewById(R.id.store_house_ptr_frame);
        // ListView shows emptyView while the adapter has no rows.
        listView.setEmptyView(emptyView);
        WorkflowListAdapter adapter = new WorkflowListAdapter(this);
        this.listAdapter = adapter;
        listView.setAdapter(adapter);
        CustomTextHeader header = new CustomTextHeader(this.getActivity(), null);
        // 20 dp of top and bottom padding, converted to pixels for this device.
        int dp = 20;
        int paddingTop = KunaiCommonUtil.dpToPx(this.getActivity(), dp);
        int paddingBottom = KunaiCommonUtil.dpToPx(this.getActivity(), dp);

        header.setPadding(0, paddingTop, 0, paddingBottom);
        String syncing = this.getString(R.string.syncing);
        String moduleName = this.getString(R.string.module_workflow);
        String format = String.format(syncing, moduleName);
        header.setSyncInfo(format);
        // The refresh header takes 500 ms to close after refreshComplete.
        this.pullToRefresh.setDurationToCloseHeader(500);
        this.pullToRefresh.setHeaderView((View) header);
        // The header serves both as the header view and as a UI handler, so it receives pull and
        // refresh state changes.
        this.pullToRefresh.addPtrUIHandler((PtrUIHandler) header);
        this.pullToRefresh.setPtrHandler(new WorkflowSyncRefreshHandler(this, listView));
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        this.setHasOptionsMenu(true);
        // folderClickListener must exist before populateItems runs, since populateItems hands it
        // to the folder header. folderItem, read just below, is set only by populateItems.
        this.folderClickListener = new FolderAdapter(this);
        super.onActivityCreated(bundle);
        FolderHeaderItem header = this.folderItem;
        // Starts with the first folder's title, matching folderIndex's initial value of 0.
        String title = this.getString(FOLDER_TITLES[0]);
        header.setTitle(title);
        this.refreshMenu();
    }

    @Override
    public void populateItems(List list) {
        // The activity must implement View.OnClickListener, or this cast fails.
        DrawerToggleItem drawerItem = this.createDrawerItem(R.drawable.ic_drawer, (View.OnClickListener) this.getActivity());
        this.drawerItem2 = drawerItem;
        list.add(drawerItem);

        // folderList is filled only while it is empty. Repeated menu builds therefore reuse the
        // same four items instead of appending duplicates.
        if(this.folderList != null && this.folderList.size() == 0) {
            for (int title : FOLDER_TITLES) {
                this.folderList.add(new IconMenuItem(R.drawable.common_folder, null, title));
            }
        }

        FolderHeaderItem folderHeader = new FolderHeaderItem(" ", this.folderList, null);
        this.folderItem = folderHeader;
        folderHeader.setLayoutType(6);
        this.folderItem.setAdapter(this.folderClickListener);
        list.add(this.folderItem);
        WorkflowClickListener badgeClickListener = new WorkflowClickListener(this);
        // Must run before setEnabled below, which reads the hasNotificationPermission flag this
        // call sets.
        int pendingCount = this.countPendingItems(this.getActivity());
        String badgeText = KunaiCommonUtil.formatBadgeCount(pendingCount);
        NotificationBadgeItem badgeItem = new NotificationBadgeItem(badgeClickListener, badgeText);
        this.summaryItem = badgeItem;
        badgeItem.setEnabled(this.hasNotificationPermission);
        list.add(this.summaryItem);
        WorkflowSettingClickListener settingsClickListener = new WorkflowSettingClickListener(this);
        MenuEntry settingsItem = new IconMenuItem(R.drawable.common_tool_setting, settingsClickListener, R.string.settings);
        settingsItem.setDisplayMode(9);
        list.add(settingsItem);
    }

    void loadWorkflows(ProcessStatus status) {
        try {
            WorkflowRepository repository = new WorkflowRepository(this.getActivity());
            // URGENT reads every application instead of filtering by status. The other folders
            // look up steps by the status ordinal.
            if(status == ProcessStatus.URGENT) {
                this.workflowItems = repository.getAllApplications();
            } else {
                this.workflowItems = repository.findSteps(String.valueOf(status.ordinal()));
            }

            // Only the SENT folder gets per-petition detail. Each petition receives one
            // ApprovalStep wrapping the items found by its id and subject, which adds one query
            // per row.
            if(status == ProcessStatus.SENT && !KunaiCommonUtil.isCollectionEmpty(this.workflowItems)) {
                for (Petition petition : (List<Petition>) this.workflowItems) {
                    List steps = repository.findItems(petition.getId(), petition.getSubject());
                    ApprovalStep step = new ApprovalStep();
                    step.setSteps(steps);
                    ArrayList items = new ArrayList();
                    items.add(step);
                    petition.setItems(items);
                }
            }

            // listAdapter is created in onViewCreated, so a load must come after the view exists.
            this.listAdapter.notifyDataSetChanged();
        } catch (KunaiException e) {
            KunaiCommonUtil.showKunaiException(this.getActivity(), e, true);
        }
    }
}
