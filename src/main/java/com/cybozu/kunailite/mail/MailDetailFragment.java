/*
 * Shows one mail's detail screen, loaded by the id under "masterId" in the fragment arguments.
 * onResume runs MailLoadTask unless dataLoader.flush() returns true, and registers a local
 * receiver for attachment download and removal broadcasts; onPause cancels the task, unregisters
 * the receiver and marks the loader pending. After a load, showMail works out the trash and error
 * state and fills the address, body and attachment views, and it may confirm the mail or sync it.
 * layoutItems then rebuilds the toolbar from isInTrash, isSyncing and mailType. A delete or
 * restore dialog reports back through onClick(DialogInterface, int), where isDeletePending picks
 * MailRemoveTask or MailRestoreTask.
 */
package com.cybozu.kunailite.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.cybozu.kunailite.common.bean.Callback;
import com.cybozu.kunailite.common.bean.DelayedCallback;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.Message2;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.task.DownloadManager;
import com.cybozu.kunailite.common.ui.KunaiUrlTextView;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.database.MailSyncManager;
import com.cybozu.kunailite.mail.model.MailAddress;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.type.ComposeMode;
import com.cybozu.kunailite.mail.type.ConfirmType;
import com.cybozu.kunailite.mail.type.MailStatus;
import com.cybozu.kunailite.mail.util.MailViewHelper;
import com.cybozu.kunailite.prefs.KunaiOnlyAppUsageLogger;
import com.cybozu.kunailite.ui.schedule.FollowResultCallback;
import com.cybozu.kunailite.ui.schedule.StarredBaseFragment;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Detail screen for one mail, loaded by mailId. It rebuilds its toolbar from the mail's folder,
 * trash and sync state, and can send a confirmation (mark 1) automatically when the mail asks for
 * one.
 */
public class MailDetailFragment extends StarredBaseFragment implements View.OnClickListener, DialogInterface.OnClickListener, Callback {
	// ***********************************
	// Static constants
	// ***********************************

	private static final int			REQ_FOR_ADDRESS_DETAIL						= 9999;

	// ***********************************
	// Fields
	// ***********************************

	private DelayedCallback				dataLoader;

	// Saved master id
	String								mailId;
	/**
	 * Set by onActivityResult when the address detail screen returns; while true, showMail skips
	 * the automatic confirm-or-sync step for a flagged mail.
	 */
	boolean								needRefresh									= false;

	/**
	 * Ids reported back to the search caller in returnResult. When opened from search it starts
	 * with mailId.
	 */
	private ArrayList<String>			saveMailIdList;

	/**
	 * Chooses the task that the dialog's positive button runs: true runs MailRemoveTask, false
	 * runs MailRestoreTask. Any other button clears it.
	 */
	private boolean						isDeletePending;

	/**
	 * Gates both the confirm button's visibility and the automatic confirmation in showMail; when
	 * false, a flagged mail is synced instead.
	 */
	boolean								canReply									= false;

	/**
	 * Set from the trash setting when the mail loads; a delete then moves the mail to the trash.
	 */
	boolean								isAttached;
	
	/**
	 * The target fragment cast to FollowResultCallback; stays null when there is no target or the
	 * cast fails, and returnResult then reports nothing.
	 */
	private FollowResultCallback		callback;

	/**
	 * Read from the "isFromSearch" argument; decides whether saveMailIdList is seeded and whether
	 * returnResult reports to callback.
	 */
	private boolean						isFromSearch;

	/**
	 * Taken from mail.getHeaders() in showMail; each element is cast to ExternalFileItem by
	 * refreshAttachments and updateAttachmentState.
	 */
	List								attachments;

	/**
	 * At most one load is kept live: refreshMail and onPause cancel the running task before
	 * dropping or replacing it.
	 */
	MailLoadTask						refreshTask;

	/**
	 * Set in showMail; layoutItems adds restore only when true, and reply, edit, compose and reuse
	 * only when false.
	 */
	boolean								isInTrash;

	// ***********************************
	// Menu items
	// ***********************************
	private TextItem					titleItem;

	/**
	 * Added by layoutItems for sent, draft or received mail outside the trash while not syncing.
	 */
	private IconMenuItem				composeButton;

	/**
	 * Added whenever the mail is not syncing, in or out of the trash.
	 */
	private IconMenuItem				deleteButton;

	/**
	 * Added under the same rule as deleteButton.
	 */
	private IconMenuItem				moveButton;

	/**
	 * Added only for drafts outside the trash while not syncing.
	 */
	private IconMenuItem				editButton;

	/**
	 * Added for sent mail or drafts outside the trash while not syncing.
	 */
	private IconMenuItem				reuseButton;

	/**
	 * Added only for received mail outside the trash while not syncing.
	 */
	private IconMenuItem				replyButton;

	/**
	 * Added only in the trash while not syncing; its listener is a MoveConfirmClickListener.
	 */
	private IconMenuItem				restoreButton;

	// ***********************************
	// Views
	// ***********************************

	Button								confirmButton;

	/**
	 * Shown only for received mail; tapping it opens the address detail screen.
	 */
	private RelativeLayout				receiveFromLayout;

	/**
	 * Shown for non-received mail when at least one of To, Cc or Bcc is non-empty; tapping it
	 * opens the address detail screen.
	 */
	private RelativeLayout				sendToLayout;

	/**
	 * Shown for non-received mail that has no error.
	 */
	private RelativeLayout				sendFromLayout;

	ImageView							attachIcon;

	RelativeLayout						attachmentsLayout;

	TextView							subjectView;

	KunaiUrlTextView					bodyView;

	TextView							dateView;
	
	private LinearLayout				attachmentsList;

	/**
	 * Holds the total number of To, Cc and Bcc addresses for non-received mail.
	 */
	private TextView					addressCount;

	private TextView					receiveFromAddress;

	private TextView					sendToAddress;

	private TextView					sendFromAddress;

	/**
	 * In the received layout it takes the one recipient-count label, or the Cc count when both To
	 * and Cc exist.
	 */
	private TextView					receiveLabel1;

	/**
	 * In the received layout it is used only when both To and Cc exist, and then shows the To
	 * count.
	 */
	private TextView					receiveLabel2;

	/**
	 * In the sent layout it holds the Bcc count when Bcc exists, otherwise the Cc count.
	 */
	private TextView					sendLabel1;

	/**
	 * In the sent layout it is used only when To, Cc and Bcc are all non-empty, and then shows the
	 * Cc count.
	 */
	private TextView					sendLabel2;
	
	/**
	 * Visible exactly while isSyncing is true after showMail.
	 */
	ImageView							syncStatusIcon;
	
	/**
	 * While true, the confirm button is disabled, automatic confirmation is skipped and
	 * layoutItems leaves only the title in the toolbar.
	 */
	boolean								isSyncing;

	// ***********************************
	// Business data objects
	// ***********************************
	
	MailMessage							mail;

	/**
	 * The sender, copied from the mail in updateAddressViews and handed to the address detail
	 * screen.
	 */
	private MailAddress					fromList;

	/**
	 * The mail's folder, set in updateAddressViews; it picks the address layout and the toolbar
	 * items.
	 */
	MailStatus							mailType;

	LinkedList							toList;

	LinkedList							ccList;

	private LinkedList					bccList;

	// 当前是否是确认要求
	boolean								isConfirmNeeded;

	/**
	 * With canReply and isConfirmNeeded, decides whether showMail confirms the mail automatically,
	 * shows the button, or syncs instead.
	 */
	ConfirmType							replyMode;

	/**
	 * Holds the last move dialog shown; its target is this fragment with request code 1.
	 */
	FolderDialogFragment				moveDialog;
	
	/**
	 * Refreshed from stored settings on every showMail and used to decide isInTrash.
	 */
	String								trashBoxId;

	/**
	 * Set only in onResume when the receiver is registered, so onPause unregisters only after a
	 * registration has happened.
	 */
	LocalBroadcastManager				broadcastManager;
	
	/**
	 * Registered in onResume for the file-removed and download-finished actions and unregistered
	 * in onPause.
	 */
	BroadcastReceiver					fileReceiver								= new AttachmentBroadcastReceiver(this);

	// ***********************************
	// Lifecycle Methods
	// ***********************************

	// Use a creator instead of constructor
	public static final MailDetailFragment newInstance(Bundle args) {
		// A null bundle is replaced by an empty one, so onCreate always gets non-null arguments,
		// though "masterId" may then be absent and mailId null.
		MailDetailFragment frag = new MailDetailFragment();
		if (args == null) {
			args = new Bundle();
		}
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Same key that openMailEditor uses when it hands an id to the editor.
			mailId = args.getString("masterId");
			isFromSearch = args.getBoolean("isFromSearch", false);
		}
		// A target that does not implement FollowResultCallback throws ClassCastException here;
		// the trace is printed and callback stays null.
		try {
			callback = (FollowResultCallback) getTargetFragment();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.mail_detail, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		// Load view objects
		confirmButton = (Button) v.findViewById(R.id.ml_is_need_confirm);
		// starLayout and starImage are inherited from StarredBaseFragment and are filled here for
		// the star handling.
		starLayout = (RelativeLayout) v.findViewById(R.id.ms_fav_header);
		starImage = (ImageView) v.findViewById(R.id.mark_status);
		attachIcon = (ImageView) v.findViewById(R.id.ms_detail_have_file);
		attachmentsLayout = (RelativeLayout) v.findViewById(R.id.ml_detail_attachments_layout);
		attachmentsList = (LinearLayout) v.findViewById(R.id.ml_detail_attachments_list);
		syncStatusIcon = (ImageView) v.findViewById(R.id.ml_detail_status_sync);
		subjectView = (TextView) v.findViewById(R.id.ml_detail_subject);
		bodyView = (KunaiUrlTextView) v.findViewById(R.id.ml_detail_body);
		dateView = (TextView) v.findViewById(R.id.ml_detail_subject_date);
		receiveFromLayout = (RelativeLayout) v.findViewById(R.id.ml_receive_from_layout);
		sendToLayout = (RelativeLayout) v.findViewById(R.id.ml_send_to_layout);
		sendFromLayout = (RelativeLayout) v.findViewById(R.id.ml_send_from_layout);
		receiveLabel1 = (TextView) v.findViewById(R.id.ml_text_rev_1);
		receiveLabel2 = (TextView) v.findViewById(R.id.ml_text_rev_2);
		sendLabel1 = (TextView) v.findViewById(R.id.ml_text_send_1);
		sendLabel2 = (TextView) v.findViewById(R.id.ml_text_send_2);
		receiveFromAddress = (TextView) v.findViewById(R.id.ml_detail_receive_from_address);
		sendFromAddress = (TextView) v.findViewById(R.id.ml_detail_send_form_address);
		sendToAddress = (TextView) v.findViewById(R.id.ml_detail_send_to_address);
		addressCount = (TextView) v.findViewById(R.id.ml_address_num);

		// Set listeners
		confirmButton.setOnClickListener(this);
		starLayout.setOnClickListener(this);
		receiveFromLayout.setOnClickListener(this);
		sendToLayout.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The toolbar items are built once here; layoutItems only picks among them each time it
		// rebuilds the menu list.
		super.onActivityCreated(savedInstanceState);

		// Use all menu items
		titleItem = new TextItem(0);
		titleItem.setTitle(getString(R.string.mail_detail_title));

		MailDetailComposeListener composeListener = new MailDetailComposeListener(this);
		composeButton = new IconMenuItem(R.drawable.common_tool_add, composeListener, R.string.message_mail_compose);
		composeButton.setDisplayMode(10);

		DeleteMailClickListener deleteListener = new DeleteMailClickListener(this);
		deleteButton = new IconMenuItem(R.drawable.common_tool_trash, deleteListener, R.string.mail_menu_delete);
		deleteButton.setDisplayMode(8);

		MoveClickListener moveListener = new MoveClickListener(this);
		moveButton = new IconMenuItem(R.drawable.mail_tool_move, moveListener, R.string.mail_menu_move);
		moveButton.setDisplayMode(10);

		DraftEditClickListener editListener = new DraftEditClickListener(this);
		editButton = new IconMenuItem(R.drawable.common_tool_edit, editListener, R.string.schedule_message_mail_edit);
		editButton.setDisplayMode(8);

		ReuseClickListener reuseListener = new ReuseClickListener(this);
		reuseButton = new IconMenuItem(R.drawable.common_tool_reuse, reuseListener, R.string.message_reuse);
		reuseButton.setDisplayMode(8);

		ReplyClickListener replyListener = new ReplyClickListener(this);
		replyButton = new IconMenuItem(R.drawable.mail_tool_reply, replyListener, R.string.mail_detail_reply);
		replyButton.setDisplayMode(8);

		MoveConfirmClickListener restoreListener = new MoveConfirmClickListener(this);
		restoreButton = new IconMenuItem(R.drawable.common_tool_return, restoreListener, R.string.mail_restore);
		restoreButton.setDisplayMode(8);

		// Created here, after onCreate has read isFromSearch, so a search caller always gets a
		// list that starts with this mail's id.
		saveMailIdList = new ArrayList<String>();

		if (isFromSearch) {
			saveMailIdList.add(mailId);
		}
	}

	@Override
	public void onResume() {
		// The loader is created once and kept, so the pending mark set in onPause carries over to
		// the next resume.
		super.onResume();		
		if (dataLoader == null) {
			dataLoader = new DelayedCallback(this);
		}
		if (isAdded()) {
			// When flush() returns true, this resume neither reloads the mail nor registers the
			// file receiver.
			if (!dataLoader.flush()) {
				refreshMail();
				broadcastManager = LocalBroadcastManager.getInstance(getActivity());
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.cybozu.kunailite.KunaiAutoDeleteFileService.action.OnFileRemoved");
				filter.addAction("com.cybozu.kunailite.common.FileDownloadService.action.OnDownloadFinished");
				broadcastManager.registerReceiver(fileReceiver, filter);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Cancels an unfinished load so it cannot deliver to this fragment while it is paused.
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(fileReceiver);			
		}
		// Marks the loader pending so the next onResume can see it through flush().
		dataLoader.markPending();		
	}

	// Reload the mail
	private void refreshMail() {
		// Cancels any earlier load first, so only the newest MailLoadTask stays live.
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		refreshTask = new MailLoadTask(this, getActivity());
		refreshTask.execute();
	}

	// Return the result before leaving this page
	@Override
	public boolean allowsBackNavigation() {
		// Reports the saved ids before allowing the back navigation to go ahead.
		returnResult();
		return true;
	}

	@Override
	public void onAttach(Context context) {
		// Reads the current mail account from the "KUNAI_MAIL_INFO" preferences, empty if unset,
		// and hands it on before the superclass attach runs.
		androidx.core.app.h.d("KUNAI_MAIL_INFO", "MAIL_ACCOUNT_READY_FOR_UPDATE",
				context.getSharedPreferences("KUNAI_MAIL_INFO", 0).getString("CURRENT_MAIL_ACCOUNT", ""), getActivity());
		super.onAttach(context);
	}

	// ***********************************
	// View event handling methods
	// ***********************************

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The positive button does not clear isDeletePending, so a later dialog reuses the last
		// choice until a cancel resets it.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			if (isDeletePending) {
				(new MailRemoveTask(MailDetailFragment.this, getActivity())).execute();
			} else {
				(new MailRestoreTask(MailDetailFragment.this, getActivity())).execute();
			}
			break;
		default:
			dialog.cancel();
			isDeletePending = false;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Four kinds of view share this handler: the star header, the confirm button, the
		// attachment rows and the address layouts.
		if (v.getId() == R.id.ms_fav_header) {
			KunaiOnlyAppUsageLogger.getInstance().record("KunaiOnlyAppFavorMail","",getActivity());
			toggleStar(true);
		} else if (v.getId() == R.id.ml_is_need_confirm) {
			// Taps are ignored while syncing; otherwise the mail is confirmed with mark 1, the
			// same as the automatic path in showMail.
			if (!isSyncing) {
				setStarBackground(1);
			}
		} else if (v.getId() == R.id.common_detail_attach_item) {
			// The attachment row's tag carries the ExternalFileItem it was rendered from.
			ExternalFileItem fileItem = (ExternalFileItem) v.getTag();
			handleAttachment(fileItem);
		} else if (v.getId() == R.id.ml_receive_from_layout) {
			openAddressDetail();
		} else if (v.getId() == R.id.ml_send_to_layout) {
			openAddressDetail();
		} else if (v.getId() == R.id.common_detail_attach) {
			KunaiOnlyAppUsageLogger.getInstance().record("KunaiOnlyAppDownloadNative","",getActivity());
			// The download control keeps its item under the R.id.tag_first key rather than the
			// plain tag.
			handleAttachment((ExternalFileItem) v.getTag(R.id.tag_first));
		}
	}

	// ***********************************
	// Data processing methods
	// ***********************************

	@Override
	public boolean run() {
		// Callback entry point: leaves this screen by popping the fragment back stack.
		getFragmentManager().popBackStack();
		return true;
	}
	
	/**
	 * Runs MailConfirmTask with the given mark; every caller in this class passes 1.
	 */
	private void setStarBackground(int mark) {
		MailConfirmTask task = new MailConfirmTask(this, getActivity());
		task.execute(mark);
	}

	@Override
	public void populateItems(List elems) {
	}

	/**
	 * Runs the restore task at once, without the confirmation dialog that onClick(DialogInterface,
	 * int) handles.
	 */
	void restoreMail() {
		new MailRestoreTask(this, getActivity()).execute();
	}

	/**
	 * Runs the remove task at once, without the confirmation dialog.
	 */
	void removeMail() {
		new MailRemoveTask(this, getActivity()).execute();
	}

	/**
	 * The dialog gets a one-element list holding this mail under "chosenMailList", and request
	 * code 1 on this target fragment so it can answer back.
	 */
	void showMoveDialog() {
		moveDialog = new FolderDialogFragment();
		Bundle bundle = new Bundle();
		ArrayList list = new ArrayList();
		list.add(mail);
		bundle.putSerializable("chosenMailList", list);
		moveDialog.setTargetFragment(this, 1);
		moveDialog.setArguments(bundle);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		moveDialog.show(transaction, null);
	}

	// Show the loaded mail
	void showMail() {
		// Reloaded on every call, so a changed trash setting takes effect on the next load.
		trashBoxId = androidx.core.app.h.b("KUNAI_MAIL_INFO", "CURRENT_MAIL_TARSH_BOX_ID", "", getActivity());
		if (mail.getDate().equals(trashBoxId)) {
			isInTrash = true;
		} else {
			isInTrash = false;
		}
		boolean hasError;
		// Status 1 counts as an error: the subject and body show error texts built from
		// mail.getAddress(), and the confirm button and attachments are hidden.
		if (mail.getStatus() == 1) {
			hasError = true;
		} else {
			hasError = false;
		}
		if (hasError) {
			updateAddressViews(hasError);
			confirmButton.setVisibility(View.GONE);
			subjectView.setText(getString(R.string.mail_title_error));
			bodyView.setText(String.format(getString(R.string.mail_body_error), mail.getAddress()));
			attachIcon.setVisibility(View.GONE);
			attachmentsLayout.setVisibility(View.GONE);
		} else {
			updateAddressViews(hasError);
			isConfirmNeeded = mail.isFlagged();
			// The button is visible only when all three hold. For example, a flagged mail with
			// canReply true and replyMode NONE keeps it hidden.
			KunaiCommonUtil.setVisibleOrGone(confirmButton, canReply && isConfirmNeeded && replyMode != ConfirmType.NONE);
			// Disabled while syncing, and enabled again once the sync has ended.
			if (isConfirmNeeded) {
				confirmButton.setEnabled(!isSyncing);
			}
			// Example: a flagged mail, not syncing, needRefresh false and canReply true.
			// REPLYALWAYS hides the button and confirms with mark 1. REPLYINCLUDECC does so only
			// when To or Cc is non-empty. NONE, or canReply false, syncs the mail through
			// getItemSpacing instead.
			if (isConfirmNeeded && !isSyncing && !needRefresh) {
				if (canReply) {
					if (replyMode == ConfirmType.REPLYALWAYS) {
						confirmButton.setVisibility(View.GONE);
						setStarBackground(1);
					} else if (replyMode == ConfirmType.REPLYINCLUDECC) {
						if (!KunaiCommonUtil.isCollectionEmpty(toList) || !KunaiCommonUtil.isCollectionEmpty(ccList)) {
							confirmButton.setVisibility(View.GONE);
							setStarBackground(1);
						}
					} else if (replyMode == ConfirmType.NONE) {
						getItemSpacing();
					}
				} else {
					getItemSpacing();
				}
			}
			subjectView.setText(mail.getSubject());
			bodyView.setText(mail.getMessageId());
			// Runs after setText, so the links are built from the text just set.
			bodyView.linkifyUrlSpans();
			// The same list is kept in attachments so that the download state updates can find
			// items by display name later.
			attachments = mail.getHeaders();
			if (!KunaiCommonUtil.isCollectionEmpty(attachments)) {
				attachIcon.setVisibility(View.VISIBLE);
				attachmentsLayout.setVisibility(View.VISIBLE);
			} else {
				attachIcon.setVisibility(View.GONE);
				attachmentsLayout.setVisibility(View.GONE);
			}
			refreshAttachments();
		}
		// Runs for error mails too, so the sync icon always matches isSyncing.
		if (isSyncing) {
			syncStatusIcon.setVisibility(View.VISIBLE);
		} else {
			syncStatusIcon.setVisibility(View.GONE);
		}
		// getSnippet must hold a decimal long, otherwise parseLong throws NumberFormatException.
		dateView.setText(KunaiCommonUtil.formatDateMillis(Long.parseLong(mail.getSnippet()), "yyyy/MM/dd(E) HH:mm"));
		if (mail != null) {
			// starred and message are set here from the loaded mail. The message gets the address
			// as its title, the mail app prefix as its body, the subject as its URL and the
			// current time as its timestamp.
			starred = mail.isSelected();
			message = new Message2();
			message.setTitle(mail.getAddress());
			message.setBody(com.cybozu.kunailite.common.constant.AppType.MAIL.getPrefix());
			message.setUrl(mail.getSubject());
			message.setTimestamp(System.currentTimeMillis());
			mail.getBody();
		}
		toggleStar(false);
		// Runs last, because isInTrash and mailType (set in updateAddressViews) must already
		// reflect this mail.
		layoutItems();
	}

	/**
	 * Syncs this mail by mailId. Any failure is logged and swallowed, so callers never see an
	 * exception.
	 */
	final void getItemSpacing() {
		// The false argument to syncByKey is passed as is; a failure is logged and showMail goes
		// on rendering.
		try {
			// Sync mail data
			MailSyncManager manager = new MailSyncManager(getActivity());
			manager.syncByKey(mailId, false);
			return;
		} catch (Exception e) {
			Logger.warning(e);
			return;
		}
	}

	/**
	 * Order added: title, reply, edit, delete, move, compose, reuse, restore. A received mail
	 * outside the trash gives title, reply, delete, move, compose. In the trash: title, delete,
	 * move, restore. While syncing, only the title.
	 */
	final void layoutItems() {
		List menu = getItems();
		menu.clear();

		menu.add(titleItem);
		if (!isInTrash) {
			if (!isSyncing) {
				if (mailType == MailStatus.RECEIVED) {
					menu.add(replyButton);
				}
			}
		}
		if (!isInTrash) {
			if (!isSyncing) {
				if (mailType == MailStatus.DRAFT) {
					menu.add(editButton);
				}
			}
		}
		if (!isSyncing) {
			menu.add(deleteButton);
		}
		if (!isSyncing) {
			menu.add(moveButton);
		}
		if (!isInTrash) {
			if (!isSyncing) {
				if ((mailType == MailStatus.SENT) || (mailType == MailStatus.DRAFT) || (mailType == MailStatus.RECEIVED)) {
					menu.add(composeButton);
				}
			}
		}
		if (!isInTrash) {
			if (!isSyncing) {
				if ((mailType == MailStatus.SENT) || (mailType == MailStatus.DRAFT)) {
					menu.add(reuseButton);
				}
			}
		}
		if (isInTrash) {
			if (!isSyncing) {
				menu.add(restoreButton);
			}
		}

		// Called after the list changes so the toolbar shows the new items.
		refreshMenu();
	}

	/**
	 * The received branch does not look at isError, so a received mail with an error still shows
	 * its sender; other folders hide all address layouts on error.
	 */
	private void updateAddressViews(boolean isError) {
		fromList = mail.getSender();
		toList = mail.getToRecipients();
		ccList = mail.getCcRecipients();
		bccList = mail.getBccRecipients();

		mailType = mail.getFolder();
		if (mailType == MailStatus.RECEIVED) {
			// 来件显示发件箱，收件箱，抄送箱;
			receiveFromLayout.setVisibility(View.VISIBLE);
			sendToLayout.setVisibility(View.GONE);
			sendFromLayout.setVisibility(View.GONE);

			receiveFromAddress.setText(MailViewHelper.formatMailAddress(fromList));

			// Example: To has 2 and Cc has 1, so label1 shows the Cc count and label2 the To
			// count. With only one kind present, label1 shows it and label2 is hidden.
			if (KunaiCommonUtil.isCollectionEmpty(toList) && KunaiCommonUtil.isCollectionEmpty(ccList)) {
				receiveLabel1.setVisibility(View.INVISIBLE);
				receiveLabel2.setVisibility(View.INVISIBLE);
			} else if (!KunaiCommonUtil.isCollectionEmpty(toList) && !KunaiCommonUtil.isCollectionEmpty(ccList)) {
				receiveLabel1.setVisibility(View.VISIBLE);
				receiveLabel2.setVisibility(View.VISIBLE);
				receiveLabel1.setText(MailViewHelper.formatNameWithCount("Cc", ccList.size()));
				receiveLabel2.setText(MailViewHelper.formatNameWithCount("To", toList.size()));
			} else if (!KunaiCommonUtil.isCollectionEmpty(toList) && KunaiCommonUtil.isCollectionEmpty(ccList)) {
				receiveLabel1.setVisibility(View.VISIBLE);
				receiveLabel2.setVisibility(View.INVISIBLE);
				receiveLabel1.setText(MailViewHelper.formatNameWithCount("To", toList.size()));
			} else if (KunaiCommonUtil.isCollectionEmpty(toList) && !KunaiCommonUtil.isCollectionEmpty(ccList)) {
				receiveLabel1.setVisibility(View.VISIBLE);
				receiveLabel2.setVisibility(View.INVISIBLE);
				receiveLabel1.setText(MailViewHelper.formatNameWithCount("Cc", ccList.size()));
			}
		} else {
			if (!isError) {
				// 发件显示发件箱，收件箱，抄送箱，密件抄送箱;
				receiveFromLayout.setVisibility(View.GONE);
				sendFromLayout.setVisibility(View.VISIBLE);

				// 是否有toList|ccList|bccList的任意一种， 如果没有一种就去隐藏
				if (KunaiCommonUtil.isCollectionEmpty(toList) && KunaiCommonUtil.isCollectionEmpty(ccList)
						&& KunaiCommonUtil.isCollectionEmpty(bccList)) {
					sendToLayout.setVisibility(View.GONE);
				} else {
					sendToLayout.setVisibility(View.VISIBLE);
				}

				if (!KunaiCommonUtil.isCollectionEmpty(toList) || !KunaiCommonUtil.isCollectionEmpty(ccList)
						|| !KunaiCommonUtil.isCollectionEmpty(bccList)) {
					// 如果有收件或则抄送或则密件抄送就去显示发送方
					sendFromAddress.setText(MailViewHelper.formatMailAddress(fromList));
				}

				// size() is called on all three lists, so each must be non-null here. Example: 2
				// To, 1 Cc and 0 Bcc shows "3".
				addressCount.setText(String.valueOf(toList.size() + ccList.size() + bccList.size()));

				// 显示toList
				if (!KunaiCommonUtil.isCollectionEmpty(toList)) {
					sendToAddress.setText(MailViewHelper.formatMailAddress((MailAddress) toList.get(0)));

					if (!KunaiCommonUtil.isCollectionEmpty(ccList) && !KunaiCommonUtil.isCollectionEmpty(bccList)) {
						sendLabel1.setVisibility(View.VISIBLE);
						sendLabel2.setVisibility(View.VISIBLE);
						sendLabel1.setText(MailViewHelper.formatNameWithCount("Bcc", bccList.size()));
						sendLabel2.setText(MailViewHelper.formatNameWithCount("Cc", ccList.size()));
					} else if (KunaiCommonUtil.isCollectionEmpty(ccList) && !KunaiCommonUtil.isCollectionEmpty(bccList)) {
						sendLabel1.setVisibility(View.VISIBLE);
						sendLabel2.setVisibility(View.INVISIBLE);
						sendLabel1.setText(MailViewHelper.formatNameWithCount("Bcc", bccList.size()));
					} else if (!KunaiCommonUtil.isCollectionEmpty(ccList) && KunaiCommonUtil.isCollectionEmpty(bccList)) {
						sendLabel1.setVisibility(View.VISIBLE);
						sendLabel2.setVisibility(View.INVISIBLE);
						sendLabel1.setText(MailViewHelper.formatNameWithCount("Cc", ccList.size()));
					} else if (KunaiCommonUtil.isCollectionEmpty(ccList) && KunaiCommonUtil.isCollectionEmpty(bccList)) {
						sendLabel1.setVisibility(View.INVISIBLE);
						sendLabel2.setVisibility(View.INVISIBLE);
					}
				} else {
					// 显示ccList
					if (!KunaiCommonUtil.isCollectionEmpty(ccList)) {
						sendToAddress.setText(MailViewHelper.formatMailAddress((MailAddress) ccList.get(0)));

						if (!KunaiCommonUtil.isCollectionEmpty(bccList)) {
							sendLabel1.setVisibility(View.VISIBLE);
							sendLabel2.setVisibility(View.INVISIBLE);
							sendLabel1.setText(MailViewHelper.formatNameWithCount("Bcc", bccList.size()));
						} else {
							sendLabel1.setVisibility(View.INVISIBLE);
							sendLabel2.setVisibility(View.INVISIBLE);
						}
					} else {
						sendLabel1.setVisibility(View.INVISIBLE);
						sendLabel2.setVisibility(View.INVISIBLE);
						// 显示bccList
						if (!KunaiCommonUtil.isCollectionEmpty(bccList)) {
							sendToAddress.setText(MailViewHelper.formatMailAddress((MailAddress) bccList.get(0)));
						}
					}

				}
			} else {
				// Hide all addresses when the mail has an error
				receiveFromLayout.setVisibility(View.GONE);
				sendFromLayout.setVisibility(View.GONE);
				sendToLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Every existing row is removed first, so repeated calls never duplicate rows. Nothing is
	 * inflated once the fragment has no activity.
	 */
	final void refreshAttachments() {
		attachmentsList.removeAllViews();
		if (!KunaiCommonUtil.isCollectionEmpty(attachments) && getActivity() != null) {
			// One holder is reused: it is rebound to each new row before rendering, so it keeps no
			// state between rows.
			AttachmentViewHolder holder = new AttachmentViewHolder();
			Iterator iterator = attachments.iterator();
			while (iterator.hasNext()) {
				ExternalFileItem file = (ExternalFileItem) iterator.next();
				View convertView = getLayoutInflater().inflate(R.layout.common_detail_attach_file_item, attachmentsList, false);
				holder.bindViews(convertView);
				holder.render(getActivity(), file);
				// Row clicks come back to onClick(View), which reads the item from the row's tag.
				convertView.setOnClickListener(this);				
				attachmentsList.addView(convertView);
			}
		}
	}
	
	private void handleAttachment(ExternalFileItem fileItem) {
		// Ordinal 0 marks the item DOWNLOADING, redraws the rows and starts the download. Ordinal
		// 2 opens the stored file. Any other ordinal does nothing.
		switch (fileItem.getSettings().ordinal()) {
		case 0:
			updateAttachmentState(fileItem.getDisplayName(), DownloadState.DOWNLOADING);
			DownloadManager.getInstance().download(getActivity(), AppType.Mail, fileItem);
			break;
		case 2:
			AppHandler fileHandler = AppType.Mail.getFactory().createHandler(getActivity());
			// The local path is the configured download path plus the handler's name, passed with
			// the file name and the file id, as the download stored it.
			String fileName = fileHandler.transform(androidx.core.app.h.b("kunai_system_setting", "downloadPath", "kunai", getActivity())
					+ androidx.core.app.h.b((Object) fileHandler.getName()), fileItem.getLabel(), fileItem.getDisplayName());
			// The path is built the way the download stored it, from the configured download path,
			// the handler's name, the file's label and its display name.
			FileUtils.openFile(getActivity(), fileName);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the first item whose display name matches gets the new state, so items that share a
	 * name keep theirs. The rows are redrawn even when nothing matched.
	 */
	void updateAttachmentState(String attachment, DownloadState downloadState) {
		if (KunaiCommonUtil.isCollectionEmpty(attachments)) {
			return;
		}
		Iterator iterator = attachments.iterator();
		do {
			if (!iterator.hasNext()) {
				break;
			}
			ExternalFileItem item = (ExternalFileItem) iterator.next();
			if (item.getDisplayName().equals(attachment)) {
				item.setSettings(downloadState);
				break;
			}
		} while (true);
		refreshAttachments();
	}

	/**
	 * Reports only for a search caller with a callback, using this fragment's target request code
	 * and the "mailSavedIdList" key; dataLoader.trigger() runs in every case.
	 */
	final void returnResult() {
		if (isFromSearch) {
			if (callback != null) {
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("mailSavedIdList", saveMailIdList);
				callback.onResult(getTargetRequestCode(), Activity.RESULT_OK, bundle);
			}
		}
		dataLoader.trigger();
	}

	// ***********************************
	// Event callback methods
	// ***********************************

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a canceled result goes on; any other result returns at once without reloading.
		if (resultCode != Activity.RESULT_CANCELED) {
			return;
		}
		if (requestCode == MailDetailFragment.REQ_FOR_ADDRESS_DETAIL) {
			// Coming back from address detail sets needRefresh before the reload, so the reloaded
			// showMail skips the automatic confirm-or-sync step.
			needRefresh = true;
		}
		refreshMail();
	}

	void openMailEditor(ComposeMode mode, String mailId) {
		Intent intent = new Intent(getActivity(), MailEditActivity.class);
		// The mode is sent as its ordinal, so the editor must read it back against the same
		// ComposeMode order.
		intent.putExtra("mailOperateType", mode.ordinal());
		intent.putExtra("masterId", mailId);
		startActivity(intent);
	}

	private void openAddressDetail() {
		// Sends the sender, all three recipient lists and the folder; the result comes back to
		// onActivityResult under REQ_FOR_ADDRESS_DETAIL.
		Intent intent = new Intent(getActivity(), MailAddressDetailActivity.class);
		intent.putExtra("TRANS_KEY_FROMS", fromList);
		intent.putExtra("TRANS_KEY_TOS", toList);
		intent.putExtra("TRANS_KEY_CCS", ccList);
		intent.putExtra("TRANS_KEY_BCCS", bccList);
		intent.putExtra("TRANS_KEY_MAILTYPE", mailType);
		startActivityForResult(intent, REQ_FOR_ADDRESS_DETAIL);
	}

}
