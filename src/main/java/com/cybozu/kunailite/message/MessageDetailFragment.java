/*
 * Shows one message in detail: subject, body, attachments, the first three follows, sender,
 * modifier and the first three addressees, plus a toolbar whose items depend on draft state,
 * pending sync jobs and ownership. Data comes either as a MessageDetailData in the arguments
 * (hasMessage) or from a LoadMessageTask2 started by layoutItems. refreshDetails renders it into
 * views bound in onViewCreated. onCreate reads the arguments, and onActivityCreated chooses
 * between rendering and loading. onResume reloads and registers a local receiver that onPause
 * unregisters. Attachment rows are rebuilt by showAttachments from the attachments list, and
 * download state changes arrive through updateAttachmentState.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.cybozu.kunailite.R;
import com.cybozu.kunailite.app.AppHandler;
import com.cybozu.kunailite.app.AppType;
import com.cybozu.kunailite.common.bean.AttachmentViewHolder;
import com.cybozu.kunailite.common.bean.AutoDownloader;
import com.cybozu.kunailite.common.bean.BitmapCache;
import com.cybozu.kunailite.common.bean.Callback;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.bean.DelayedCallback;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.Message2;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.database.dao.ItemRepository;
import com.cybozu.kunailite.common.database.dao.JobRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.task.DownloadManager;
import com.cybozu.kunailite.common.ui.KunaiUrlTextView;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.view2.LinearLayoutForListView;
import com.cybozu.kunailite.message.adapter.AddressAdapter;
import com.cybozu.kunailite.message.adapter.FollowAdapter;
import com.cybozu.kunailite.message.bean.AttachmentInfo;
import com.cybozu.kunailite.message.bean.CommentInfo;
import com.cybozu.kunailite.message.bean.MessageDetailData;
import com.cybozu.kunailite.message.bean.MessageHeader;
import com.cybozu.kunailite.message.bean.MessageRecord;
import com.cybozu.kunailite.message.bean.MessageSummaryWrapper;
import com.cybozu.kunailite.prefs.KunaiOnlyAppUsageLogger;
import com.cybozu.kunailite.prefs.MessageDetailUsageLogger;
import com.cybozu.kunailite.ui.SelectedMembersActivity;
import com.cybozu.kunailite.ui.schedule.StarredBaseFragment;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MessageDetailFragment extends StarredBaseFragment implements View.OnClickListener,
        DialogInterface.OnClickListener, Callback {

    /**
     * All arguments go into the Bundle under fixed keys that onCreate reads back. folderId is
     * stored with putSerializable, but getString still reads it because the value is a String.
     */
    public static final MessageDetailFragment newInstance(String masterId, boolean isMessageRead,
                                                          boolean isRead, int folderType,
                                                          MessageDetailData message, String folderId) {
        MessageDetailFragment f = new MessageDetailFragment();

        Bundle args = new Bundle();
        args.putString("masterId", masterId);
        args.putBoolean("isMessageRead", isMessageRead);
        args.putBoolean("isRead", isRead);
        args.putInt("folder_type", folderType);
        args.putSerializable("message", message);
        args.putSerializable("folderId", folderId);

        f.setArguments(args);
        return f;

    }

    /**
     * Inflates without attaching to container; the fragment framework adds the returned view
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_message_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a message in the arguments a load task is started. Otherwise the passed data is
        // rendered at once. hasMessage then decides whether file statuses are refreshed from the
        // repository, whether masterId is taken from the record, and whether the whole message is
        // forwarded to the edit and follow screens.
        if (message == null) {
            layoutItems();
        } else {
            hasMessage = true;
            messageDetail = message.getMessage();
            refreshDetails();
        }
    }

    /**
     * Runs before onActivityCreated, so every view is bound before refreshDetails touches it. All
     * these views send clicks to onClick(View), which dispatches by view id.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        subjectLayout = view.findViewById(R.id.lay_ms_subject);
        subjectText = view.findViewById(R.id.ms_subject);
        bodyLayout = view.findViewById(R.id.lay_ms_body);
        bodyText = view.findViewById(R.id.ms_body);
        deleteConfirmLayout = view.findViewById(R.id.ms_lay_detail_delete_confirm);
        removedText = view.findViewById(R.id.ms_removed);
        confirmButton = view.findViewById(R.id.ms_need_confirm);
        attachsContainer = view.findViewById(R.id.ms_detail_attachs);
        followList = view.findViewById(R.id.ms_detail_follow_list);
        fromText = view.findViewById(R.id.ms_detail_from);
        fromDateText = view.findViewById(R.id.ms_detail_from_date);
        toList = view.findViewById(R.id.ms_detail_to_list);
        modifierText = view.findViewById(R.id.ms_detail_modifier);
        modifierDateText = view.findViewById(R.id.ms_detail_modifier_date);
        fromLayout = view.findViewById(R.id.lay_ms_from);
        modifierLayout = view.findViewById(R.id.lay_ms_modifier);
        attachsLayout = view.findViewById(R.id.lay_ms_detail_attachs);
        followsLayout = view.findViewById(R.id.lay_ms_detail_follows);
        toLayout = view.findViewById(R.id.lay_ms_to);
        totalToText = view.findViewById(R.id.ms_total_to);
        addressImage = view.findViewById(R.id.ms_img_address);
        starLayout = view.findViewById(R.id.ms_fav_header);
        starImage = view.findViewById(R.id.sc_mark_status);
        followsCountText = view.findViewById(R.id.ms_detail_follows_numbers);
        haveFileImage = view.findViewById(R.id.ms_detail_have_file);
        syncStatusImage = view.findViewById(R.id.ms_detail_status_sync);
        toLayout.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
        bodyLayout.setOnClickListener(this);
        fromLayout.setOnClickListener(this);
        followsLayout.setOnClickListener(this);
        modifierLayout.setOnClickListener(this);
        addressImage.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        starLayout.setOnClickListener(this);

    }
    /**
     * Image cache shared by all attachment rows; it is cleared when the view is destroyed or the
     * orientation changes, so rows draw their images again.
     */
    private BitmapCache attachmentTracker;

    String masterId;

    MessageDetailData message;

    MessageRecord messageDetail;

    String folderId;

    boolean isRead;

    boolean messageRead;

    int folderType;

    /**
     * Set by checkServerSyncState. While true, edit, send and the confirm button are disabled and
     * the sync icon is shown.
     */
    boolean isServerChecked;

    boolean hasMessage;

    boolean isCreated;

    /**
     * At most one load is kept; layoutItems and onPause cancel the previous task before dropping
     * it.
     */
    private LoadMessageTask2 loadTask;


    private RelativeLayout subjectLayout;

    private TextView subjectText;

    private RelativeLayout bodyLayout;

    private KunaiUrlTextView bodyText;

    private LinearLayout deleteConfirmLayout;

    private TextView removedText;

    private Button confirmButton;

    private RelativeLayout attachsLayout;

    private LinearLayout attachsContainer;

    private RelativeLayout followsLayout;

    private LinearLayoutForListView followList;

    private RelativeLayout fromLayout;

    private TextView fromText;

    private TextView fromDateText;

    private LinearLayoutForListView toList;

    private RelativeLayout modifierLayout;

    private TextView modifierText;

    private TextView modifierDateText;

    private RelativeLayout toLayout;

    private TextView totalToText;

    private ImageView addressImage;

    private TextView followsCountText;

    private ImageView haveFileImage;

    private ImageView syncStatusImage;

    /**
     * Copy of the message files shown as rows, or null when there are none; showAttachments and
     * updateAttachmentState treat null as empty.
     */
    List attachments;

    { // initialization block
        attachmentTracker = new BitmapCache();
    }

    AutoDownloader attachmentManager;

    /**
     * Handles the file-removed and download-finished broadcasts registered in onResume.
     */
    BroadcastReceiver fileEventReceiver = new FileRemovedReceiver(this);

    LocalBroadcastManager localBroadcast;

    /**
     * Created once in onResume, marked pending in onPause and flushed in the next onResume; a
     * flush returning true skips the reload.
     */
    DelayedCallback attachmentDownloader;

    /**
     * The button is shown when confirmation is needed, but it stays disabled while a sync job is
     * pending. When called from refreshDetails, messageDetail and message.getMessage() are the
     * same record, because getItemSpacing has just reassigned it.
     */
    void setNeedConfirm(boolean needConfirm) {
        KunaiCommonUtil.setVisibleOrGone(confirmButton, needConfirm);
        confirmButton.setEnabled(!isServerChecked);
        messageDetail.setVisible(needConfirm);
        message.getMessage().setVisible(needConfirm);
    }

    /**
     * Rebuilds the toolbar list from the current message. Edit is always added, but it is enabled
     * only when no sync job is pending and the settings userId matches the creator. Drafts get no
     * comment item. A draft without a pending job gets Send, a non-draft gets Reuse, and a draft
     * with a pending job gets neither. Example: a draft with isServerChecked true shows only the
     * title and a disabled Edit.
     */
    final void getItemSpacing() {
        messageDetail = message.getMessage();

        final boolean resend = !isServerChecked
                && SettingsCache.settings.get("userId").equals(
                message.getMessage().getCreator().getUserId());

        // Commenting needs either no pending job or at least one follow. The record must also be
        // neither a snapshot nor a draft, and androidx.core.app.h.a must hold for message and
        // folderType.
        final boolean comment = (!isServerChecked || messageDetail.getFollowCount() > 0)
                && !messageDetail.isSnapshot() && androidx.core.app.h.a(message, folderType)
                && !messageDetail.isDraft();

        final boolean send = !isServerChecked && messageDetail.isDraft();

        final boolean reply = messageDetail.isDraft();

        List mLayoutItems = getItems();
        // The list from getItems() is cleared so each call starts over instead of appending to
        // earlier items.
        mLayoutItems.clear();

        TextItem toolbarText = new TextItem(R.string.ms_title_detail);
        toolbarText.setTitle(getString(R.string.ms_title_detail));
        mLayoutItems.add(toolbarText);

        IconMenuItem editItem = new IconMenuItem(R.drawable.common_tool_edit,
                new EditClickListener(this), R.string.ms_message_edit);
        mLayoutItems.add(editItem);

        editItem.setEnabled(resend);

        if (!reply) {
            IconMenuItem commentItem = new IconMenuItem(R.drawable.common_tool_add_comment,
                    new CommentIconClickListener(this), R.string.ms_detail_comments);
            mLayoutItems.add(commentItem);
            commentItem.setEnabled(comment);
        }

        if (send) {
            IconMenuItem sendItem = new IconMenuItem(R.drawable.common_tool_send,
                    new SendClickListener(this), R.string.ms_message_send);
            mLayoutItems.add(sendItem);
        } else if (!reply) {
            IconMenuItem reuseItem = new IconMenuItem(R.drawable.common_tool_reuse,
                    new ReuseClickListener(this), R.string.ms_message_reuse);
            mLayoutItems.add(reuseItem);
        }
    }

    /**
     * Cancelling first keeps a single live load task. Called on first show without data, from
     * onResume, onReturnToPage, and after edit or follow results.
     */
    final void layoutItems() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadMessageTask2(this, getActivity());
        loadTask.execute();
    }

    boolean canSendDraft() {
        return !isServerChecked && messageDetail.isDraft();
    }

    void triggerAttachmentDownloader() {
        attachmentDownloader.trigger();
    }

    /**
     * Does nothing until both message and messageDetail are set. getItemSpacing must run first
     * because it reassigns messageDetail from message before the rest reads it; refreshMenu then
     * runs with the rebuilt items.
     */
    final void refreshDetails() {
        if (message == null || messageDetail == null) {
            return;
        }
        getItemSpacing();
        refreshMenu();
        subjectText.setText(messageDetail.getSubject());

        bodyText.setText(messageDetail.getBody());
        bodyText.linkifyUrlSpans();

        ItemRepository r;
        List l;

        KunaiCommonUtil.setVisibleOrGone(deleteConfirmLayout, messageDetail.isSnapshot());
        removedText.setText(R.string.ms_can_not_add_follow_template);

        // Confirmation is needed when the same h.a check that gates commenting fails.
        setNeedConfirm(!androidx.core.app.h.a(message, folderType));


        l = message.getFiles();
        // Only data passed in by the caller has its file statuses refreshed through
        // ItemRepository. A KunaiException shows its dialog and rendering goes on with the
        // statuses as they were.
        if (hasMessage) {
            r = new ItemRepository(AppType.Message.getFactory().createHandler(getActivity()));
            try {
                r.refreshStatuses(l);
            } catch (KunaiException e) {
                e.buildDialog(getActivity()).show();
            }
        }
        // attachments is reset first so an empty file list leaves no old rows. For a non-empty
        // list an AutoDownloader queues automatic downloads, the list is copied, and the file icon
        // is shown.
        attachments = null;
        if (!KunaiCommonUtil.isCollectionEmpty(l)) {
            attachmentManager = new AutoDownloader(l, AppType.Message);
            attachmentManager.queueAutoDownloads(this);
            attachsLayout.setVisibility(View.VISIBLE);
            attachments = new ArrayList(l);
            this.haveFileImage.setVisibility(View.VISIBLE);
        } else {
            this.haveFileImage.setVisibility(View.GONE);
            attachsLayout.setVisibility(View.GONE);
        }
        showAttachments();


        if (isServerChecked) {
            syncStatusImage.setVisibility(View.VISIBLE);
        } else {
            syncStatusImage.setVisibility(View.GONE);
        }


        // Only the first three follows reach the adapter, while the label shows the record's full
        // follow count. Example: with five follows, the loop removes indices 4 and 3, leaving 0 to
        // 2. The ArrayList copy leaves the message's own list intact. With no follows the adapter
        // gets null. The local name hides the field, hence this.followList below.
        List followList = message.getFollows();
        if (!KunaiCommonUtil.isCollectionEmpty(followList)) {
            followsLayout.setVisibility(View.VISIBLE);
            followsCountText.setText(String.valueOf(message.getMessage().getFollowCount()));
            followList = new ArrayList(followList);
            int total = followList.size();
            if (total > 3) {
                for (int i = total - 1; i > 2; i--) {
                    followList.remove(i);
                }
            }
        } else {
            followsLayout.setVisibility(View.GONE);
            followList = null;
        }

        FollowAdapter adapter = new FollowAdapter(getActivity(), followList);
        this.followList.setAdapter(adapter);

        AttachmentInfo from = messageDetail.getCreator();
        if (from != null) {
            fromText.setText(from.getName());
            fromDateText.setText(KunaiCommonUtil.formatDateMillis(from.getDate(),
                    "yyyy/MM/dd(E) HH:mm"));
        }

        AttachmentInfo modifier = messageDetail.getModifier();
        if (modifier != null) {
            modifierText.setText(modifier.getName());
            modifierDateText.setText(KunaiCommonUtil.formatDateMillis(modifier.getDate(),
                    "yyyy/MM/dd(E) HH:mm"));
        }

        // Addressees are trimmed the same way: totalToText shows the full count, and the loop
        // removes every index above 2. Example: seven addressees show 7 and list indices 0 to 2.
        // With none, one empty MessageHeader is listed and the count is hidden.
        l = message.getAddressees();
        if (!KunaiCommonUtil.isCollectionEmpty(l)) {
            l = new ArrayList(l);
            int total = l.size();
            this.totalToText.setVisibility(View.VISIBLE);
            totalToText.setText(String.valueOf(total));
            for (int i = total - 1; i >= 0; i--) {
                if (i > 2) {
                    l.remove(i);
                }
            }
        } else {
            l = new ArrayList();
            MessageHeader to = new MessageHeader();
            l.add(to);
            this.totalToText.setVisibility(View.GONE);
        }

        AddressAdapter toListAdapter = new AddressAdapter(getActivity(), l, false);
        toList.setAdapter(toListAdapter);
        // Passed-in data supplies masterId from the record. Otherwise the starred flag and the
        // base class's Message2 are filled from the record, and then toggleStar(false) is called.
        if (hasMessage) {
            masterId = messageDetail.getMasterId();
        } else {
            if (messageDetail != null) {
                starred = messageDetail.isFavorite();
                // Message2 gets the master id as title, the message app prefix as body, the
                // subject as url, and the current time as timestamp.
                super.message = new Message2();
                super.message.setTitle(messageDetail.getMasterId());
                super.message.setBody(com.cybozu.kunailite.common.constant.AppType.MESSAGE.getPrefix());
                super.message.setUrl(messageDetail.getSubject());
                super.message.setTimestamp(System.currentTimeMillis());
                messageDetail.getBody();

            }
            toggleStar(false);
        }

    }

    /**
     * Sets isServerChecked from KunaiCommonUtil.containsInEither over the idList and errorIdList
     * groups of message jobs and masterId. A repository KunaiException propagates to the caller.
     */
    void checkServerSyncState() throws KunaiException {
        HashMap map = new JobRepository(getActivity()).groupIdLists(com.cybozu.kunailite.common.constant.AppType.MESSAGE);
        isServerChecked = KunaiCommonUtil.containsInEither((List) map.get("idList"),
                (List) map.get("errorIdList"), masterId);
    }

    /**
     * Callback entry point: pops the back stack to leave this screen and reports true.
     */
    @Override
    public boolean run() {
        getFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            masterId = args.getString("masterId");
            messageRead = args.getBoolean("isMessageRead", true);
            // Both flags default to true when absent. isRead is forced true when isMessageRead is
            // false; otherwise it takes the isRead argument. Example: isMessageRead=true with
            // isRead=false gives false, and isMessageRead=false gives true whatever isRead is.
            isRead = !messageRead || args.getBoolean("isRead", true);
            folderType = args.getInt("folder_type", 0);
            message = (MessageDetailData) args.getSerializable("message");
            folderId = args.getString("folderId");
        }

        isCreated = true;
    }

    /**
     * localBroadcast is assigned only where the receiver is registered, so null means there is
     * nothing to unregister. attachmentDownloader must already exist, which onResume() ensures.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (localBroadcast != null) {
            localBroadcast.unregisterReceiver(fileEventReceiver);
        }
        // A running load is cancelled so no result arrives while paused; onResume may start a
        // fresh one.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        attachmentDownloader.markPending();
    }

    @Override
    public void onDestroyView() {
        // The bitmap cache is emptied along with the views it served. attachmentManager, which
        // exists only if files were shown, is then handed this fragment via startCurrentDownload
        // before the base teardown.
        if (attachmentTracker != null) {
            attachmentTracker.clear();
        }
        if (attachmentManager != null) {
            attachmentManager.startCurrentDownload(this);
        }
        super.onDestroyView();
    }

    /**
     * The DelayedCallback is created once and reused on later calls. The reload and receiver
     * registration happen only when isAdded() holds and flush() returns false.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (attachmentDownloader == null) {
            attachmentDownloader = new DelayedCallback(this);
        }
        if (isAdded() && !attachmentDownloader.flush()) {
            layoutItems();

            localBroadcast = LocalBroadcastManager.getInstance(getActivity());
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cybozu.kunailite.KunaiAutoDeleteFileService.action.OnFileRemoved");
            filter.addAction("com.cybozu.kunailite.common.FileDownloadService.action.OnDownloadFinished");
            localBroadcast.registerReceiver(fileEventReceiver, filter);
        }
    }

    @Override
    public void populateItems(List result) {

    }

    /**
     * Skipped when getActivity() is null or isAdded() is false. Otherwise the cache is cleared so attachment rows
     * are rendered again.
     */
    @Override
    public void onOrientationChanged() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (attachmentTracker != null) {
            attachmentTracker.clear();
        }
        showAttachments();
    }

    @Override
    public void onReturnToPage() {
        // Each return to the page reloads the message from scratch.
        layoutItems();
    }

    @Override
    public void onClick(View view) {

        // Attachments are matched two ways: by the row id with the item in the plain tag, and by
        // the inner attach view id with the item under tag_first. Only the latter logs a usage
        // event.
        if (view.getId() == R.id.common_detail_attach_item) {
            ExternalFileItem attachment = (ExternalFileItem) view.getTag();
            openAttachment(attachment);
        } else if (view.getId() == R.id.lay_ms_detail_follows) {
            MessageDetailUsageLogger.getInstance().record("MessageDetailCommentCell", "",
                    getActivity());
            openFollowFragment(false);
        } else if (view.getId() == R.id.lay_ms_to) {
            // Builds one CheckBoxBean per addressee for SelectedMembersActivity, all in group 1.
            // Each is marked visible only when its id is in the set h.a returns for all addressee
            // ids. With no addressees an empty list is sent.
            List l = message.getAddressees();
            ArrayList list = new ArrayList();
            if(!KunaiCommonUtil.isCollectionEmpty(l)){

                String[] addresses = new String[l.size()];
                int index = 0;
                for (MessageHeader recipient: (List<MessageHeader>)l){
                    addresses[index++] = recipient.getMasterId();
                }

                HashSet idExisted = androidx.core.app.h.a(getActivity(), addresses);
                boolean isExisted;
                for (MessageHeader recipient: (List<MessageHeader>)l){
                    final CheckBoxBean checkBoxBean = new CheckBoxBean();
                    checkBoxBean.setKey(recipient.getMasterId());
                    checkBoxBean.setValue(recipient.getName());
                    checkBoxBean.setExtraA(recipient.getGroupName());
                    checkBoxBean.setGroupId(1);
                    isExisted = idExisted.contains(recipient.getMasterId());
                    checkBoxBean.setVisible(isExisted);
                    list.add(checkBoxBean);
                }
            }
            Intent i = new Intent(getActivity(), SelectedMembersActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("TRANS_KEY_MEMBER_LIST_TITLE", R.string.ms_detail_to);
            bundle.putParcelableArrayList("TRANS_KEY_MEMBER_LIST", list);
            i.putExtras(bundle);
            startActivity(i);
        } else if (view.getId() == R.id.lay_ms_body) {
            // The body screen receives the whole message rather than its id.
            Intent i = new Intent(getActivity(), MessageBodyActivity.class);
            i.putExtra("message", message);
            startActivity(i);
        } else if (view.getId() == R.id.ms_need_confirm) {
            // The confirm button starts a SendMessageTask bound to this fragment.
            final AsyncTask t = new SendMessageTask(this, getActivity());
            t.execute();
        } else if (view.getId() == R.id.ms_fav_header) {
            KunaiOnlyAppUsageLogger.getInstance().record("KunaiOnlyAppFavorMessage", "", getActivity());
            toggleStar(true);
        } else if (view.getId() == R.id.common_detail_attach){
            KunaiOnlyAppUsageLogger.getInstance().record("KunaiOnlyAppDownloadNative", "", getActivity());
            ExternalFileItem attachment = (ExternalFileItem) view.getTag(R.id.tag_first);
            openAttachment(attachment);
        }
    }

    /**
     * Stores the folder this detail was opened from, using folderId and folderType from the
     * arguments, on the message.
     */
    void attachFolderInfo() {
        CommentInfo folder = new CommentInfo();
        folder.setId(folderId);
        folder.setType(folderType);
        message.setFolder(folder);
    }

    /**
     * Hides this fragment and adds a MessageFollowFragment on top, recorded on the back stack, so
     * back returns here with its views kept. isNeedConfirm uses the same h.a check as
     * refreshDetails, and isSnapshot falls back to false when no record is loaded.
     */
    void openFollowFragment(boolean addFollow) {
        Bundle b = new Bundle();
        b.putString("masterId", masterId);
        if (hasMessage) {
            b.putSerializable("message", message);
        }
        b.putBoolean("isRead", isRead);
        b.putBoolean("isSnapshot", messageDetail == null ? false
                : messageDetail.isSnapshot());
        b.putBoolean("isNeedConfirm", !androidx.core.app.h.a(message, folderType));
        b.putBoolean("isAddFollow_from_detail", addFollow);

        final FragmentTransaction t = getFragmentManager().beginTransaction();
        t.addToBackStack(null);
        t.hide(this);
        t.add(R.id.container, MessageFollowFragment.newInstance(b));
        t.commit();
    }

    // Recomputes the read flag from the newest follow and the last modification time.
    void updateReadState() {
        if (message != null) {
            MessageRecord record = message.getMessage();
            // Only unread records change isRead. It becomes true when there are no follows, or
            // when the first follow was created before the last modification. Example: a follow at
            // 100 and a modification at 200 give true, while a follow at 300 gives false.
            if (record != null && !record.isRead()) {
                List follows = message.getFollows();
                if (!KunaiCommonUtil.isCollectionEmpty(follows)) {
                    isRead = ((MessageSummaryWrapper) follows.get(0)).getFollow().getCreator().getDate()
                            < record.getModifier().getDate();
                } else {
                    isRead = true;
                }
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button sends the draft through SendDraftTask; any other button just cancels
        // the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AsyncTask task = new SendDraftTask(this, getActivity());
            task.execute();
        } else {
            dialog.cancel();
        }
    }

    private void openAttachment(ExternalFileItem attachment) {
        // Branches on the ordinal of the attachment's DownloadState. Ordinal 0 marks the row as
        // downloading and starts a download, ordinal 2 opens the saved file, and any other state
        // does nothing.
        switch (attachment.getSettings().ordinal()) {
            case 0:
                updateAttachmentState(attachment.getDisplayName(), DownloadState.DOWNLOADING);
                DownloadManager.getInstance().download(getActivity(), AppType.Message, attachment);
                break;

            case 2:
                final AppHandler h = AppType.Message.getFactory().createHandler(getActivity());
                final String topFolder = androidx.core.app.h.b("kunai_system_setting",
                        "downloadPath", "kunai", getActivity());
                // The path is the configured download folder (default "kunai") plus a part derived
                // from the handler name, resolved through the handler as the download saved it.
                String folder = topFolder + androidx.core.app.h.b((Object) h.getName());
                final String finalPath = h.transform(folder, attachment.getLabel(), attachment.getTypeName());
                FileUtils.openFile(getActivity(), finalPath);
                break;

            default:
                break;
        }
    }

    /**
     * Uses request code 1, which onActivityResult handles on return.
     */
    void openEditActivity(int type) {
        Intent intent = new Intent(getActivity(), MessageEditActivity.class);
        intent.putExtra("masterId", masterId);
        // The full message is sent only when it was passed in; otherwise the edit screen gets
        // masterId alone.
        if (hasMessage) {
            intent.putExtra("message", message);
        }
        intent.putExtra("type", type);
        intent.putExtra("folder_type", folderType);
        intent.putExtra("folderId", folderId);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result always reloads. On OK, request 1 triggers the delayed callback when
        // h.b(message) holds and data came back, and reloads otherwise. Request 2 runs
        // MessageActionTask unless a follow was added or no data came back, which reloads instead.
        // Other codes are ignored.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                layoutItems();
                break;

            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        if (androidx.core.app.h.b(message) && data != null) {
                            attachmentDownloader.trigger();
                        } else {
                            layoutItems();
                        }
                        break;

                    case 2:
                        if (data != null) {
                            boolean isFollow = data.getBooleanExtra("isAddFollow", false);
                            if (!isFollow) {
                                new MessageActionTask(this, getActivity()).execute();
                            } else {
                                layoutItems();
                            }
                        } else {
                            layoutItems();
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Finds the first attachment whose display name equals name, sets its state, passes it to
     * attachmentManager.onDownloadFinished, then redraws all rows. Duplicate names update only the
     * first match. A non-empty list implies refreshDetails also created attachmentManager. With no
     * attachments nothing is redrawn.
     */
    void updateAttachmentState(String name, DownloadState state) {
        if (KunaiCommonUtil.isCollectionEmpty(attachments)) {
            return;
        }
        for (ExternalFileItem ai : (List<ExternalFileItem>) attachments) {
            if (ai.getDisplayName().equals(name)) {
                ai.setSettings(state);
                attachmentManager.onDownloadFinished(this, ai);
                break;
            }
        }
        showAttachments();
    }
    
    final void showAttachments() {
        // The container is cleared first so rows never duplicate. It is left empty when there are
        // no attachments or the fragment is detached. One AttachmentViewHolder is rebound to each
        // new row, and each row's clicks go to onClick.
        attachsContainer.removeAllViews();

        if (KunaiCommonUtil.isCollectionEmpty(attachments) || getActivity() == null) {
            return;
        }
        AttachmentViewHolder vh = new AttachmentViewHolder();

        for (ExternalFileItem attachment : (List<ExternalFileItem>) attachments) {
            View v = getLayoutInflater().inflate(R.layout.common_detail_attach_file_item, attachsContainer, false);
            vh.bindViews(v);
            vh.setImageLoader(attachmentTracker);
            vh.render(getActivity(), attachment);
            v.setOnClickListener(this);
            attachsContainer.addView(v);
        }
    }
}
