/*
 * Shows one workflow petition read from the local repository: a status header, numbered title,
 * apply date, form items with their attached files, and the approval steps with each processor's
 * status, comment and date. onActivityCreated loads the petition, its history, its allowed
 * operations and its attachments, then updateViews fills the views bound in onViewCreated, so that
 * binding must happen first. renderItems redraws only the form items and is called again after
 * download state changes, orientation changes and onStart. populateItems builds toolbar actions
 * whose visibility follows the loaded operation types, and navigation replaces this fragment with
 * a new instance for a neighbouring id in workflowIds.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.common.bean.AttachmentViewHolder;
import com.cybozu.kunailite.common.bean.AutoDownloader;
import com.cybozu.kunailite.common.bean.BitmapCache;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.database.dao.ItemRepository;
import com.cybozu.kunailite.common.database.dao.JobRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.task.DownloadManager;
import com.cybozu.kunailite.common.ui.KunaiUrlTextView;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.prefs.KunaiOnlyAppUsageLogger;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.TextItem;
import com.cybozu.kunailite.sync.workflow.WorkflowRepository;
import com.cybozu.kunailite.workflow.enums.OperationType;
import com.cybozu.kunailite.workflow.model.ApprovalStep;
import com.cybozu.kunailite.workflow.model.FileDownloadInfo;
import com.cybozu.kunailite.workflow.model.Petition;
import com.cybozu.kunailite.workflow.model.PetitionFile;
import com.cybozu.kunailite.workflow.model.PetitionItem;
import com.cybozu.kunailite.workflow.model.PetitionOperation;
import com.cybozu.kunailite.workflow.model.OptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for attachment rows created in renderItems; toolbar and dialog
 * listeners receive this fragment and call back into its package-private and public methods.
 */
public final class WorkflowDetailFragment extends BaseScreenFragment implements View.OnClickListener {

    /**
     * Id of the shown petition, read from the arguments; it is the key for every repository lookup
     * and the position looked up in workflowIds.
     */
    String masterId;
    /**
     * Ordered petition ids used for previous and next navigation; it stays empty when no list was
     * passed, so indexOf returns -1 and both navigation methods do nothing.
     */
    private ArrayList<String> workflowIds = new ArrayList<String>();

    /**
     * Null when the repository has no petition for masterId; in that case updateViews is never
     * called and the views keep their layout defaults.
     */
    Petition workflowDetail;
    /**
     * Operations allowed on the petition; populateItems reads their types to show toolbar buttons,
     * and onConfirmClick reads them to choose between dialogs.
     */
    private List<PetitionOperation> actions;
    List<PetitionFile> attachments;
    /**
     * True when JobRepository holds an entry for this petition under the workflow type; it shows
     * the sync icon and keeps every operation button hidden.
     */
    private boolean isReadOnly;

    /**
     * Value of the petition's getSubject, compared with each step's getTitle to find the step that
     * gets the current marker.
     */
    private String currentProcessorId;
    /**
     * Set in onActivityCreated when an entry of the current processor looks unprocessed; the
     * marker appears only when this is true.
     */
    private boolean isCurrentPending = false;

    private RelativeLayout urgentHeader;
    private ImageView syncIcon;
    private TextView statusText;
    private ImageView attachmentIcon;

    private TextView numberText;
    private TextView titleText;
    private TextView applyDateText;
    private TextView applicantText;
    private LinearLayout itemsContainer;
    private LinearLayout stepsContainer;

    /**
     * Image cache handed to each attachment row; it is cleared on destroy and on orientation
     * change so rows are rendered again from scratch.
     */
    private BitmapCache attachmentManager = new BitmapCache();
    /**
     * Built in updateViews only when there are attachments, so it stays null otherwise; onStart
     * and onDestroy check for null before using it.
     */
    AutoDownloader attachmentList;

    /** Receives the file removed and download finished broadcasts. */
    BroadcastReceiver downloadReceiver = new FileEventReceiver(this);

    /**
     * Set in onViewCreated; onDestroy unregisters the receiver only when this was set.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * The comment child fragment currently shown in R.id.comments; non-null means a dialog is
     * open, which layoutItems uses to consume a back press.
     */
    private CommentsDialogFragment commentDialog;
    /**
     * Cancelled and cleared by getItemSpacing, which runs on destroy and whenever layoutItems
     * closes the comment area.
     */
    WorkflowActionTask loadTask;
    String commentText;

    /**
     * The argument keys written here are the ones onCreate reads back, so both must change
     * together.
     */
    public static WorkflowDetailFragment newInstance(
            final String masterId, final ArrayList<String> ids) {
        final WorkflowDetailFragment fragment = new WorkflowDetailFragment();

        final Bundle args = new Bundle();
        args.putString("masterId", masterId);
        args.putStringArrayList("workflow_ids", ids);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        final Bundle bundle = getArguments();

        // Arguments are read before super.onCreate; without them masterId stays null and
        // workflowIds stays empty.
        if (bundle != null) {
            this.masterId = bundle.getString("masterId");

            // A missing list keeps the empty default instead of replacing it with null, so later
            // indexOf and size calls need no null check.
            if (bundle.getStringArrayList("workflow_ids") != null) {
                this.workflowIds = bundle.getStringArrayList("workflow_ids");
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workflow_detail, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The receiver registered here stays registered until onDestroy, so file removal and
        // download finish broadcasts keep reaching this fragment while it exists.
        this.broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        final IntentFilter intentFilter = new IntentFilter();

        // Add the auto delete and download complete broadcasts
        intentFilter.addAction("com.cybozu.kunailite.KunaiAutoDeleteFileService.action.OnFileRemoved");
        intentFilter.addAction("com.cybozu.kunailite.common.FileDownloadService.action.OnDownloadFinished");

        this.broadcastManager.registerReceiver(this.downloadReceiver, intentFilter);
        this.urgentHeader = (RelativeLayout) view.findViewById(R.id.wf_detail_header_urgent);
        this.syncIcon = (ImageView) view.findViewById(R.id.wf_detail_header_sync);
        this.statusText = (TextView) view.findViewById(R.id.wf_detail_header_status);
        this.attachmentIcon = (ImageView) view.findViewById(R.id.wf_detail_have_file);
        this.numberText = (TextView) view.findViewById(R.id.wf_detail_title_number);
        this.titleText = (TextView) view.findViewById(R.id.wf_detail_title_content);
        this.applyDateText = (TextView) view.findViewById(R.id.wf_detail_apply_date_content);
        this.applicantText = (TextView) view.findViewById(R.id.wf_detail_applicant_content);
        this.itemsContainer = (LinearLayout) view.findViewById(R.id.wf_detail_items_container);
        this.stepsContainer = (LinearLayout) view.findViewById(R.id.wf_detail_steps_container);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Loads everything the screen shows in one pass; updateViews runs only after all parts are
        // stored, because it reads every one of them.
        final FragmentActivity activity = getActivity();

        try {
            final WorkflowRepository dao = new WorkflowRepository(activity);
            this.workflowDetail = dao.getApplication(this.masterId);

            if (workflowDetail != null) {
                this.currentProcessorId = workflowDetail.getSubject();
                // Entries of the current processor, scanned below to decide whether that processor
                // still has to act.
                final List<FileDownloadInfo> items = dao.findItems(this.masterId, this.currentProcessorId);

                // Determine pending status
                if (items != null) {
                    for (final FileDownloadInfo item : items) {
                        // updateViews shows getDownloadPath as a step entry's status text and a
                        // non-zero getSize as its date, so an entry with zero size whose download
                        // path makes h.e return true marks the current processor as pending; the
                        // first such entry is enough.
                        if (androidx.core.app.h.e(item.getDownloadPath()) && item.getSize() == 0L) {
                            isCurrentPending = true;
                            break;
                        }
                    }
                }

                // The history is stored in the petition's folder types; showSendBackDialog later
                // lists these as the possible send-back targets after the applicant.
                this.workflowDetail.setFolderTypes(dao.findHistory(this.masterId));
                this.actions = dao.findRoutes(this.masterId);
                this.attachments = dao.findByIdentifier(this.masterId);
                this.isReadOnly = new JobRepository(activity).existsByKey(masterId, AppType.WORKFLOW);

                updateViews();
            }
        } catch (final KunaiException e) {
            // On a repository failure the exception dialog is shown and updateViews is skipped,
            // leaving the screen with its layout defaults.
            KunaiCommonUtil.showKunaiException(getActivity(), e, true);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(final View v) {
        // Only attachment rows are handled; their click listener is this fragment, set in
        // renderItems.
        if (v.getId() == R.id.common_detail_attach) {
            KunaiOnlyAppUsageLogger.getInstance()
                                   .record("KunaiOnlyAppDownloadNative", "", getActivity());

            // The clicked row is expected to carry its attachment under the tag_first tag.
            final ExternalFileItem item = (ExternalFileItem) v.getTag(R.id.tag_first);
            final FragmentActivity activity = getActivity();

            // A file not yet fetched starts downloading, a finished one is opened, and clicks in
            // any other state are ignored.
            if (item.getSettings() == DownloadState.DEFAULT) {
                // Marking the row as downloading rerenders the items, so the row changes state
                // before the download request is made.
                this.updateAttachmentState(item.getDisplayName(), DownloadState.DOWNLOADING);

                final DownloadManager downloadManager = DownloadManager.getInstance();
                downloadManager.download(activity, com.cybozu.kunailite.app.AppType.Workflow, item);
            } else if (item.getSettings() == DownloadState.FINISHED) {
                final AppHandler handler = com.cybozu.kunailite.app.AppType.Workflow.getFactory().createHandler(activity);
                // The local file is looked up under the configured download path followed by the
                // workflow handler's name, using the file name and file id, as the download stored it.
                final String urlPath = androidx.core.app.h.b("kunai_system_setting", "downloadPath", "kunai", activity)
                        + androidx.core.app.h.b((Object) handler.getName());

                // handler.transform combines the base path with the attachment's label and display
                // name into the local file location to open.
                FileUtils.openFile(activity, handler.transform(urlPath, item.getLabel(), item.getDisplayName()));
            }
        }
    }

    @Override
    public boolean allowsBackNavigation() {
        // A first back press only closes an open comment dialog; with none open, the back stack is
        // popped inclusively up to the first "WFDetailBackStack" entry, leaving the whole chain of
        // detail screens, and true is returned in both cases.
        if (!layoutItems()) {
            getFragmentManager().popBackStack("WFDetailBackStack", 1);
        }

        return true;
    }

    @Override
    public void populateItems(final List items) {
        // Every operation button starts hidden and is shown further down only when a matching
        // operation type exists and the petition is not read-only.
        items.add(new TextItem(R.string.wf_details));

        final IconMenuItem itemWfApprove = new IconMenuItem(
                R.drawable.workflow_popup_approve, new WorkflowApproveListener(this), R.string.wf_approve);
        itemWfApprove.setVisible(false);
        itemWfApprove.setDisplayMode(8);
        items.add(itemWfApprove);

        final IconMenuItem itemWfReject = new IconMenuItem(
                R.drawable.workflow_popup_reject, new RejectClickListener(this), R.string.wf_reject);
        itemWfReject.setVisible(false);
        itemWfReject.setDisplayMode(9);
        items.add(itemWfReject);

        final IconMenuItem itemWfReturn = new IconMenuItem(
                R.drawable.workflow_popup_return, new WorkflowSendBackListener(this), R.string.wf_sent_back);
        itemWfReturn.setVisible(false);
        itemWfReturn.setDisplayMode(9);
        items.add(itemWfReturn);

        final IconMenuItem itemWfConfirm = new IconMenuItem(
                R.drawable.workflow_popup_check, new WorkflowConfirmListener(this), R.string.wf_confirm);
        itemWfConfirm.setVisible(false);
        itemWfConfirm.setDisplayMode(9);
        items.add(itemWfConfirm);

        final IconMenuItem itemWfWithdraw = new IconMenuItem(
                0, new WithdrawClickListener(this), R.string.wf_withdraw);
        itemWfWithdraw.setVisible(false);
        itemWfWithdraw.setDisplayMode(9);
        items.add(itemWfWithdraw);

        final IconMenuItem itemWfCancel = new IconMenuItem(
                0, new WorkflowCancelListener(this), R.string.wf_cancel);
        itemWfCancel.setVisible(false);
        itemWfCancel.setDisplayMode(9);
        items.add(itemWfCancel);

        final IconMenuItem itemWfMoveNext = new IconMenuItem(
                0, new WorkflowNextListener(this), R.string.wf_next_request);
        // Next is hidden only when masterId is the last id; for ids [a, b, c] and masterId c,
        // indexOf gives 2, which equals size - 1, so it is hidden, and an empty list gives -1 ==
        // -1, hiding it as well.
        itemWfMoveNext.setVisible(workflowIds.indexOf(masterId) == workflowIds.size() - 1
                         ? false : true);
        itemWfMoveNext.setDisplayMode(9);
        items.add(itemWfMoveNext);

        final IconMenuItem itemWfMovePrevious = new IconMenuItem(
                0, new ButtonClickListener(this), R.string.wf_pre_request);
        // Previous is hidden only at index 0; an id missing from a non-empty list gives -1, so the
        // button shows, but showPreviousRequest then does nothing.
        itemWfMovePrevious.setVisible(workflowIds.indexOf(masterId) == 0
                             ? false : true);
        itemWfMovePrevious.setDisplayMode(9);
        items.add(itemWfMovePrevious);

        // Read-only petitions skip this block, so none of the operation buttons can appear.
        if (!isReadOnly) {
            if (this.actions != null) {
                for (final PetitionOperation action : actions) {
                    // Types 5 and 7 both show Confirm and are told apart later in onConfirmClick;
                    // any type without a case here shows no button.
                    switch (action.getOperationType()) {
                        case 0:
                            itemWfReturn.setVisible(true);
                            break;
                        case 1:
                            itemWfApprove.setVisible(true);
                            break;

                        case 2:
                            itemWfReject.setVisible(true);
                            break;
                        case 3:
                            itemWfWithdraw.setVisible(true);
                            break;
                        case 4:
                            itemWfCancel.setVisible(true);
                            break;
                        case 5:
                        case 7:
                            itemWfConfirm.setVisible(true);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds the send-back choices with the applicant first and then each history label, so choice
     * 0 means the applicant and choice i + 1 means targets.get(i).
     */
    void showSendBackDialog() {
        final List<OptionItem> targets = this.workflowDetail.getFolderTypes();
        final ArrayList<String> names = new ArrayList<String>();
        names.add(getString(R.string.wf_detail_sendback_to_applicant));

        if (!KunaiCommonUtil.isCollectionEmpty(targets)) {
            final int size = targets.size();
            for (int i = 0; i < size; i++) {
                names.add(targets.get(i).getLabel());
            }
        }

        final String[] choices = names.toArray(new String[0]);
        // Passing -1 leaves no choice preselected; SentBackClickListener receives the picked
        // index.
        new AlertDialog.Builder(this.getActivity()).setIcon(R.drawable.common_dialog_items)
                .setTitle(R.string.wf_detail_sendback_to)
                .setSingleChoiceItems(choices, -1, new SentBackClickListener(this))
                .setNegativeButton(R.string.cancel, new NoOpDialogListener(this)).create().show();
    }

    /**
     * Requires workflowDetail to be non-null and the views from onViewCreated to be bound; only
     * onActivityCreated calls it, after the null check.
     */
    private void updateViews() {
        this.urgentHeader.setVisibility(workflowDetail.getUnread() ? View.VISIBLE : View.INVISIBLE);
        this.syncIcon.setVisibility(this.isReadOnly ? View.VISIBLE : View.INVISIBLE);

        final Context context = this.getActivity();
        final TextView statusView = this.statusText;
        final int status = this.workflowDetail.getPriority();
        final Resources resource = context.getResources();

        // The status colour follows getPriority: 0, 1, 2 and 5 share the running colour, and any
        // value without a case keeps the colour from the layout.
        switch (status) {
            case 0:
            case 1:
            case 2:
            case 5:
                statusView.setTextColor(resource.getColor(R.color.wf_running));
                break;

            case 3:
                statusView.setTextColor(resource.getColor(R.color.wf_approved));
                break;

            case 4:
                statusView.setTextColor(resource.getColor(R.color.wf_rejected));
                break;

            case 6:
                statusView.setTextColor(resource.getColor(R.color.wf_canceled));
                break;

            case 7:
                statusView.setTextColor(resource.getColor(R.color.wf_completed));
                break;

            default:
                break;
        }

        this.statusText.setText(this.workflowDetail.getFormName());
        this.attachmentIcon.setVisibility(KunaiCommonUtil.isCollectionEmpty(this.attachments)
                                          ? View.GONE : View.VISIBLE);

        // The number line is "No." followed by getCreatedBy, so a value of 123 shows as "No.123".
        this.numberText.setText(new StringBuilder().append("No.").append(this.workflowDetail.getCreatedBy())
                .toString());
        this.titleText.setText(this.workflowDetail.getApplicantName());
        this.applyDateText.setText(KunaiCommonUtil.formatDateMillis(
                this.workflowDetail.getCreatedAt(), "yyyy-MM-dd(E) HH:mm"));
        this.applicantText.setText(this.workflowDetail.getApplicant().getCode());

        final LayoutInflater inflater = this.getLayoutInflater();

        // The attachment downloader is created anew from the petition files each time the views
        // are updated; with no files it is not created.
        if (!KunaiCommonUtil.isCollectionEmpty(this.attachments)) {
            final ArrayList<ExternalFileItem> files = new ArrayList<ExternalFileItem>();
            for (final PetitionFile file : this.attachments) {
                files.add(file);
            }

            this.attachmentList = new AutoDownloader(files, com.cybozu.kunailite.app.AppType.Workflow);
        }

        // Form items are drawn before the steps; renderItems reads attachments, which were loaded
        // before this method ran.
        this.renderItems(inflater);

        // Clearing first lets the steps be rebuilt without duplicate rows.
        this.stepsContainer.removeAllViewsInLayout();
        if (!KunaiCommonUtil.isCollectionEmpty(workflowDetail.getItems())) {
            // Each step adds a title row "description => owner" and then one row per entry, with a
            // separator between entries but none after the last, so a step with three entries adds
            // one title, three entry rows and two separators.
            for (final ApprovalStep step : (List<ApprovalStep>) workflowDetail.getItems()) {
                final View stepTitleContainer = inflater.inflate(
                        R.layout.workflow_wf_detail_process_title, this.stepsContainer, false);
                final TextView stepTitle = (TextView) stepTitleContainer.findViewById(R.id.wf_processor_title);
                final ImageView currentStepImage = (ImageView) stepTitleContainer.findViewById(R.id.wf_processor_is_current);
                final StringBuilder title = new StringBuilder();
                title.append(step.getDescription());
                title.append(" => ");
                title.append(step.getOwner());

                stepTitle.setText(title.toString());
                // The current-step marker needs both a title matching currentProcessorId and the
                // pending flag found in onActivityCreated.
                if (step.getTitle().equals(this.currentProcessorId) && this.isCurrentPending) {
                    currentStepImage.setVisibility(View.VISIBLE);
                } else {
                     currentStepImage.setVisibility(View.INVISIBLE);
                }

                final List<FileDownloadInfo> items = step.getSteps();
                this.stepsContainer.addView(stepTitleContainer);

                final int itemSize = items.size();
                for (int i = 0; i < itemSize; i++) {
                    final FileDownloadInfo item = items.get(i);
                    final View stepItemContainer = inflater.inflate(
                            R.layout.workflow_wf_detail_process_content, this.stepsContainer, false);
                    final TextView stepItemName = (TextView) stepItemContainer.findViewById(R.id.wf_process_processor);
                    final TextView statusName = (TextView) stepItemContainer.findViewById(R.id.wf_process_status_text);
                    final KunaiUrlTextView comment = (KunaiUrlTextView) stepItemContainer.findViewById(R.id.wf_process_comment);
                    final TextView stepItemDate = (TextView) stepItemContainer.findViewById(R.id.wf_process_date);
                    final ImageView statusImage = (ImageView) stepItemContainer.findViewById(R.id.wf_process_status_img);

                    // An entry row shows getStatus as the processor name and getDownloadPath as
                    // the status text.
                    stepItemName.setText(item.getStatus());
                    statusName.setText(item.getDownloadPath());
                    final String name = item.getDownloadPath();

                    // When h.e is false for the status text, its colour and icon come from
                    // matching it against fixed strings: the first group gets the approved colour
                    // and icon, the second the rejected ones, and any other text the running
                    // colour with no icon.
                    if (!androidx.core.app.h.e(name)) {
                        statusName.setVisibility(View.VISIBLE);
                        statusName.setText(name);
                        if ("\u6c7a\u88c1".equals(name)
                                || "\u627f\u8a8d".equals(name)
                                || "Approved".equals(name)
                                || "\u6279\u51c6".equals(name)) {
                            statusName.setTextColor(getResources().getColor(R.color.wf_approved));
                            statusImage.setVisibility(View.VISIBLE);
                            statusImage.setBackgroundResource(R.drawable.workflow_approved);
                        } else if ("\u5374\u4e0b".equals(name)
                                || "Rejected".equals(name)
                                || "\u9a73\u56de".equals(name)) {
                            statusName.setTextColor(getResources().getColor(R.color.wf_rejected));
                            statusImage.setVisibility(View.VISIBLE);
                            statusImage.setBackgroundResource(R.drawable.workflow_reject);
                        } else {
                            statusName.setTextColor(getResources().getColor(R.color.wf_running));
                            statusImage.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // When h.e is true for the status text, the processor name turns grey and
                        // both the status text and its icon are hidden.
                        stepItemName.setTextColor(getResources().getColor(R.color.background_gray));
                        statusName.setVisibility(View.GONE);
                        statusImage.setVisibility(View.INVISIBLE);
                    }

                    // The comment comes from getMimeType and is shown with links made clickable
                    // only when h.e is false for it.
                    if (!androidx.core.app.h.e(item.getMimeType())) {
                        comment.setVisibility(View.VISIBLE);
                        comment.setText(item.getMimeType());
                        comment.linkifyUrlSpans();
                    } else {
                        comment.setVisibility(View.GONE);
                    }

                    // A zero size means no date, so the date view is removed from the layout
                    // instead of showing a formatted zero.
                    if (item.getSize() != 0) {
                        stepItemDate.setVisibility(View.VISIBLE);
                        stepItemDate.setText(KunaiCommonUtil.formatDateOrTime(item.getSize()));
                    } else {
                        stepItemDate.setVisibility(View.GONE);
                    }

                    this.stepsContainer.addView(stepItemContainer);

                    // The separator is added only between entries, never after the last one.
                    if (i < itemSize - 1) {
                        final View separator = inflater.inflate(R.layout.workflow_wf_detail_process_sep,
                                this.stepsContainer, false);
                        this.stepsContainer.addView(separator);
                    }
                }
            }
        }
    }

    /**
     * Clears and rebuilds the form item list, so it can be called repeatedly after download state,
     * orientation or onStart changes; with no petition or no items the list is simply left empty.
     */
    void renderItems(final LayoutInflater inflater) {
        this.itemsContainer.removeAllViewsInLayout();

        if (this.workflowDetail == null
                || KunaiCommonUtil.isCollectionEmpty(this.workflowDetail.getFiles())) {
            return;
        }

        for (final PetitionItem item : (List<PetitionItem>) this.workflowDetail.getFiles()) {
            final LinearLayout itemContainer;

            // Type 0 is a name and linkified value, type 1 is a name with its attached files, and
            // any other type adds an empty normal row.
            if (item.getType() == 0) {
                itemContainer = (LinearLayout) inflater.inflate(
                        R.layout.workflow_wf_detail_item_normal, this.itemsContainer, false);
                final TextView itemName = (TextView) itemContainer.findViewById(R.id.wf_detail_item_name);
                final KunaiUrlTextView itemValue = (KunaiUrlTextView) itemContainer.findViewById(R.id.wf_detail_item_value);

                itemName.setText(item.getName());
                itemValue.setText(item.getValue());
                itemValue.linkifyUrlSpans();
            } else if (item.getType() == 1) {
                itemContainer = (LinearLayout) inflater.inflate(
                        R.layout.workflow_wf_detail_item_file, this.itemsContainer, false);
                final TextView itemName = (TextView) itemContainer.findViewById(R.id.wf_detail_item_name);
                final LinearLayout itemValue = (LinearLayout) itemContainer.findViewById(R.id.wf_detail_item_files);

                itemName.setText(item.getName());
                // Old file rows are removed before the matching attachments are added again.
                itemValue.removeAllViews();

                // File rows are skipped while the fragment has no activity, because rendering each
                // row needs one.
                if (!KunaiCommonUtil.isCollectionEmpty(this.attachments)
                        && getActivity() != null) {
                    // One view holder is reused for every row; bindViews points it at the new row
                    // before each render.
                    final AttachmentViewHolder viewHolder = new AttachmentViewHolder();

                    for (int i = 0; i < this.attachments.size(); i++) {
                        // An attachment belongs to this item when its item id, as a string, equals
                        // the item key, so key "12" picks every attachment whose getItemId is 12.
                        if (item.getKey().equals(
                                String.valueOf(this.attachments.get(i).getItemId()))) {
                            final View contentAttach = this.getLayoutInflater().inflate(
                                    R.layout.common_detail_attach_file_item, itemValue, false);
                            viewHolder.bindViews(contentAttach);
                            viewHolder.setImageLoader(this.attachmentManager);
                            viewHolder.render(getActivity(), this.attachments.get(i));
                            // Clicks on file rows go to onClick, which reads the attachment back
                            // from the row tag.
                            contentAttach.setOnClickListener(this);
                            itemValue.addView(contentAttach);
                        }
                    }
                }
            } else {
                itemContainer = (LinearLayout) inflater.inflate(
                        R.layout.workflow_wf_detail_item_normal, this.itemsContainer, false);
            }

            this.itemsContainer.addView(itemContainer);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the broadcasts registered in onViewCreated, cancels any running task, and clears
        // the image cache before passing the downloader this fragment.
        if (this.broadcastManager != null) {
            this.broadcastManager.unregisterReceiver(this.downloadReceiver);
        }

        this.getItemSpacing();
        if (this.attachmentManager != null) {
            this.attachmentManager.clear();
        }

        if (this.attachmentList != null) {
            this.attachmentList.startCurrentDownload(this);
        }

        super.onDestroy();
    }

    void showActionDialog(final OperationType type) {
        // Closes any open comment dialog and cancels a running task first, so at most one comment
        // dialog exists; after this commentDialog is always null.
        this.layoutItems();
        // A signature for which h.e is false is appended after a separator line, so "Regards"
        // becomes "\n\n--\nRegards" as the dialog's starting text.
        String followSignature = androidx.core.app.h.b(SettingsCache.settings
                .get("workflowFollowSignature"));

        if (!androidx.core.app.h.e(followSignature)) {
            followSignature = new StringBuilder().append("\n\n--\n").append(
                    followSignature).toString();
        }

        // Ordinals 0 and 6 share the send-back label, and 1 to 5 each have their own action label
        // with a cancel label; any other ordinal leaves commentDialog null, so no dialog is shown.
        switch (type.ordinal()) {
            case 0:
            case 6:
                this.commentDialog = CommentsDialogFragment.newInstance(new int[] {
                        R.string.wf_sent_back, R.string.browser_tab_menu_cancel},
                        0, followSignature);
                break;

            case 1:
                this.commentDialog = CommentsDialogFragment.newInstance(new int[] {
                        R.string.wf_approve, R.string.browser_tab_menu_cancel},
                        0, followSignature);
                break;

            case 2:
                this.commentDialog = CommentsDialogFragment.newInstance(new int[] {
                        R.string.wf_reject, R.string.browser_tab_menu_cancel},
                        0, followSignature);
                break;

            case 3:
                this.commentDialog = CommentsDialogFragment.newInstance(new int[] {
                                R.string.wf_withdraw, R.string.browser_tab_menu_cancel},
                        0, followSignature);
                break;

            case 4:
                this.commentDialog = CommentsDialogFragment.newInstance(new int[] {
                        R.string.wf_cancel, R.string.browser_tab_menu_cancel},
                        0, followSignature);
                break;

            case 5:
                this.commentDialog = CommentsDialogFragment.newInstance(new int[] {
                        R.string.wf_confirm, R.string.browser_tab_menu_cancel},
                        0, followSignature);
                break;

            default:
                break;
        }
        if (this.commentDialog != null) {
            // The listener keeps the operation type, so sending the comment carries out the
            // operation that opened the dialog.
            this.commentDialog.setCallback(new CommentSendListener(this, type));
            final FragmentTransaction ft = this
                    .getChildFragmentManager().beginTransaction();
            // Replace keeps one comment fragment in R.id.comments.
            ft.replace(R.id.comments, this.commentDialog);
            ft.commit();
        }
    }

    @Override
    public void onOrientationChanged() {
        // Runs only while attached; the cache is cleared so the file rows are rendered again for
        // the new layout.
        if (this.getActivity() != null && this.isAdded()) {
            if (this.attachmentManager != null) {
                this.attachmentManager.clear();
            }

            this.renderItems(this.getLayoutInflater());
        }
    }

    void updateAttachmentState(final String targetFileName, final DownloadState state) {
        // The first attachment whose display name equals the target gets the new state and is
        // reported to the downloader; the items are rerendered even when no name matches.
        if (this.attachments != null) {
            for (final ExternalFileItem item : this.attachments) {
                if (item.getDisplayName().equals(targetFileName)) {
                    item.setSettings(state);
                    this.attachmentList.onDownloadFinished(this, item);
                    break;
                }
            }

            this.renderItems(this.getLayoutInflater());
        }
    }

    public void onConfirmClick() {
        // Starts true, so a list with neither type 5 nor type 7, or a null list, opens the comment
        // dialog.
        boolean isNormalAccessMode = true;

        // Type 5 always opens the comment dialog; type 7 without type 5 asks for confirmation first
        if (this.actions != null) {
            // For types [7, 5] the 7 sets false and the 5 then sets true and stops, so the dialog
            // opens; for [7] alone the flag stays false and a plain confirmation alert is shown.
            for (final PetitionOperation action : this.actions) {
                if (action.getOperationType() == 5) {
                    isNormalAccessMode = true;
                    break;
                } else if (action.getOperationType() == 7) {
                    isNormalAccessMode = false;
                }
            }
        }

        if (isNormalAccessMode) {
            this.showActionDialog(OperationType.CONFIRM);
        } else {
            // The positive button runs AcknowledgeClickListener; the negative button has no
            // listener and only closes the alert.
            new AlertDialog.Builder(this.getActivity())
                    .setIcon(R.drawable.common_dialog_items).setTitle(R.string.wf_confirm)
                    .setPositiveButton(R.string.ok, new AcknowledgeClickListener(this))
                    .setNegativeButton(R.string.cancel, null).create().show();
        }
    }

    /**
     * Cancels the running task and drops the reference, so a second call does nothing.
     */
    public void getItemSpacing() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    /**
     * Returns true only when a comment dialog was open and has been removed, which lets a back
     * press be used up by closing it; commitAllowingStateLoss lets the removal run even after the
     * state has been saved.
     */
    public boolean layoutItems() {
        this.getItemSpacing();

        if (this.commentDialog != null) {
            final FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.remove(this.commentDialog);
            ft.commitAllowingStateLoss();

            this.commentDialog = null;
            return true;
        }

        return false;
    }

    public void showPreviousRequest() {
        final String masterId = this.masterId;
        // An id missing from the list gives -1, and then nothing happens.
        final int position = this.workflowIds.indexOf(masterId);

        if (position != -1) {
            final FragmentTransaction ft = this.getFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.left_in, R.anim.right_out);
            ft.addToBackStack("WFDetailBackStack");
            ft.remove(this);
            // Math.max keeps the index at 0 or above, so at the first id the same petition is
            // opened again; for ids [a, b, c] at b, petition a is opened.
            ft.add(R.id.container, WorkflowDetailFragment.newInstance(
                    this.workflowIds.get(Math.max(position - 1, 0)), this.workflowIds));
            ft.commit();
        }
    }

    public void showNextRequest(final boolean endOnLast) {
        final String masterId = this.masterId;
        // With endOnLast the current id is removed first, and targetIndex + 1 then points at the
        // id that followed it.
        final int position = this.workflowIds.indexOf(masterId);

        if (position != -1) {
            final int targetIndex;

            // For [a, b, c] at b with endOnLast, the list becomes [a, c] and targetIndex is 0, so
            // c opens; at a, the list becomes [b, c] and targetIndex is -1, so b opens.
            if (endOnLast) {
                this.workflowIds.remove(position);
                targetIndex = position - 1;
            } else {
                targetIndex = position;
            }

            // When no id follows, as at c in [a, b, c] with or without removal, the chain of
            // detail screens is popped instead of opening another.
            if (targetIndex == this.workflowIds.size() - 1) {
                this.getFragmentManager().popBackStack("WFDetailBackStack", 1);
            } else {
                final FragmentTransaction ft = this.getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.left_out, R.anim.right_in);
                ft.addToBackStack("WFDetailBackStack");
                ft.remove(this);
                // The shortened list is passed on, so the new screen no longer offers the removed
                // id.
                ft.add(R.id.container, WorkflowDetailFragment.newInstance(
                        this.workflowIds.get(targetIndex + 1), this.workflowIds));
                ft.commit();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 9999 with an OK result closes the chain of detail screens; other
        // results are ignored.
        if (9999 == requestCode && resultCode == Activity.RESULT_OK) {
            this.getFragmentManager().popBackStack("WFDetailBackStack", 1);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stops when the fragment is not attached, because the steps below need its activity and
        // inflater.
        if (!this.isAdded()) {
            return;
        }

        if (!(this.attachmentList == null || KunaiCommonUtil.isCollectionEmpty(this.attachmentList.getItems()))) {
            final List infoList = this.attachmentList.getItems();
            final ItemRepository dao = new ItemRepository(com.cybozu.kunailite.app.AppType.Workflow.getFactory()
                    .createHandler(this.getActivity()));

            try {
                // Refreshes the stored download state of each attachment before the downloader
                // resumes; on failure an error dialog is shown, but resuming and rendering still
                // go ahead.
                dao.refreshStatuses(infoList);
            } catch (final KunaiException e) {
                e.buildDialog(this.getActivity()).show();
            }

            this.attachmentList.startCurrentDownload(this);
            this.renderItems(this.getLayoutInflater());
        }
    }
}
