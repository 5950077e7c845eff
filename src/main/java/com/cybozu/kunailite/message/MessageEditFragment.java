/*
 * Lets the user create, modify, re-use or compose a message. onCreate reads mode, message, folder
 * and recipients from the arguments, and onViewCreated binds the views. onActivityCreated, which
 * runs after both, then either fills the fields from a pending message or from the argument
 * message, or starts LoadMessageTask3 to load one. Recipients come back from UserSelectorActivity
 * (request 4) into selectedUsers, and files come back from FileChooser (request 5) into
 * attachments; getItemSpacing and layoutItems redraw them. The OK button validates input and
 * starts SendMessageTask2, while saveMessage builds a MessageDetailData from the inputs and,
 * depending on mode and flags, returns it as the activity result or saves, updates or inserts it
 * through MessageStore.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.view2.LinearLayoutForListView;
import com.cybozu.kunailite.launcher.FileChooser;
import com.cybozu.kunailite.mail.util.MailViewHelper;
import com.cybozu.kunailite.message.adapter.AddressAdapter;
import com.cybozu.kunailite.message.bean.AttachmentInfo;
import com.cybozu.kunailite.message.bean.CommentInfo;
import com.cybozu.kunailite.message.bean.MessageDetailData;
import com.cybozu.kunailite.message.bean.MessageHeader;
import com.cybozu.kunailite.message.bean.MessageRecord;
import com.cybozu.kunailite.message.store.MessageStore;
import com.cybozu.kunailite.prefs.MessageEditUsageLogger;
import com.cybozu.kunailite.prefs.UsageLogPrefs;
import com.cybozu.kunailite.ui.UserSelectorActivity;
import com.cybozu.kunailite.ui.schedule.OverflowMenuBase;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.TextItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for compose/re-use/edit message
 */
public class MessageEditFragment extends OverflowMenuBase implements View.OnClickListener,
		DialogInterface.OnClickListener {

	/** Keys to fetch info from bundle */
	String masterId;
	/**
	 * Per the code's own comments, 0 is create, 1 is modify, 2 is re-use, 3 is compose and 4 is
	 * draft; the value comes from the "type" argument, defaults to 0, and is forced to 1 for
	 * pending messages.
	 */
	int mode;
	MessageDetailData message;
	int folderType;
	String folderId;
	/**
	 * When set, the message comes from "events_bean", and saveMessage hands it back as the
	 * activity result instead of storing it.
	 */
	boolean fromPending;

	/** Set when the message was passed in the arguments */
	boolean loaded;

	/** Models */
	List attachments;
	/**
	 * CheckBoxBean list exchanged with UserSelectorActivity under the "checkBoxBean" extra; it
	 * stays null when the argument is absent.
	 */
	ArrayList selectedUsers;

	/** Removed draft file id list */
	final List removedDraftIds = new ArrayList();

	/** Skips the recipient check when set */
	boolean hasFileRecipient = false;

	/** For displaying the recipients of the current message. */
	private LinearLayoutForListView toListView;
	/** For displaying the attachments (if any) for the current message. */
	private LinearLayout attachmentLayout;
	/** For displaying the subject of the current message. */
	EditText subjectEdit;
	/** For displaying the contents of the current message. */
	EditText bodyEdit;

	/** Recipients row layout */
	private RelativeLayout toLayout;
	/** Subject layout */
	private RelativeLayout subjectLayout;
	/** Total recipients text view */
	private TextView totalToText;

	/** File picker */
	FileChooser filePicker = null;


	/**
	 * The positive button of this dialog reaches onClick(DialogInterface, int), which finishes
	 * with RESULT_CANCELED.
	 */
	@Override
	public boolean allowsBackNavigation() {
		// Show confirmation dialog
		KunaiCommonUtil.showAlertDialog(getActivity(), getString(R.string.ms_message_cancel),
				getString(R.string.ms_edit_cancel), this);
		return true;
	}

	@Override
	public void populateItems(List events) {
		// First item is the title
		int nameId = -1;
		// Modes 2 and 3 share the re-use title; any other mode leaves nameId at -1.
		if (mode == 0) { // create
			nameId = R.string.ms_message_create;
		} else if (mode == 1) { // modify
			nameId = R.string.ms_message_edit;
		} else if (mode == 2) { // re-use
			nameId = R.string.ms_message_reuse;
		} else if (mode == 3) { // compose
			nameId = R.string.ms_message_reuse;
		}
		events.add(new TextItem(nameId));
		// Second item is attach button
		AttachButtonListener attachListener = new AttachButtonListener(this);
		events.add(new IconMenuItem(R.drawable.common_keyboard_attachment, attachListener,
				R.string.attach_file));
		if (androidx.core.app.h.b(message)) {
			// Third item is save draft button
			DraftSwitchListener draftListener = new DraftSwitchListener(this);
			events.add(new IconMenuItem(R.drawable.common_keyboard_draft, draftListener,
					R.string.save_as_draft));
		}
	}

	/**
	 * Handles clicks inside the main fragment view.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.lay_ms_to) {
			// Launch a recipient activity
			if (mode == 1) { // modify
				MessageEditUsageLogger.getInstance().record("MessageEditUpdateToUsersCell", "", getActivity());
			} else {
				MessageEditUsageLogger.getInstance().record("MessageEditSendToUsersCell", "", getActivity());
			}
			// Log
			UsageLogPrefs.getInstance().saveUsage("UsersSelectDisplay", "", getActivity());
			Intent intent = new Intent(getActivity(), UserSelectorActivity.class);
			intent.putParcelableArrayListExtra("checkBoxBean", selectedUsers);
			// Request code 4 is matched in onActivityResult, which replaces selectedUsers with the
			// returned list.
			startActivityForResult(intent, 4);
		} else if (view.getId() == R.id.lay_ms_subject) {
			subjectEdit.requestFocus();
		} else if (view.getId() == R.id.lay_ms_body) {
			bodyEdit.requestFocus();
		} else if (view.getId() == R.id.common_follow_delete_btn) {
			// The delete button carries its ExternalFileItem as the view tag.
			ExternalFileItem item = (ExternalFileItem) view.getTag();
			if (!KunaiCommonUtil.isCollectionEmpty(attachments)) {
				attachments.remove(item);
				if(mode == 1) { // modify
					// In modify mode, a removed attachment of storage type 3 has its display name
					// kept in removedDraftIds, so that saveMessage can pass it on with the
					// message.
					if(!androidx.core.app.h.e(item.getDisplayName()) && item.getStorageType() == 3) {
						removedDraftIds.add(item.getDisplayName());
					}
				}
			}
			// Update the layout.
			layoutItems();
		} else if (view.getId() == R.id.confirm_bar_ok) {
			if (mode == 1) { // modify
				MessageEditUsageLogger.getInstance().record("MessageEditExecuteUpdate", "", getActivity());
			} else {
				MessageEditUsageLogger.getInstance().record("MessageEditExecuteSend", "", getActivity());
			}
			// Sending starts only after the subject and recipient checks in dismissPopup pass.
			dismissPopup();
		} else if (view.getId() == R.id.confirm_bar_cancel) {
			if (mode == 1) { // modify
				MessageEditUsageLogger.getInstance().record("MessageEditCancelUpdate", "", getActivity());
			} else {
				MessageEditUsageLogger.getInstance().record("MessageEditCancelSend", "", getActivity());
			}
			KunaiCommonUtil.showAlertDialog(getActivity(), getString(R.string.ms_message_cancel),
					getString(R.string.ms_edit_cancel), this);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Attachments start empty on each creation; populateFields refills them only in modify
		// mode.
		attachments = new ArrayList();
		if (fromPending) {
			Bundle args = getArguments();
			message = (MessageDetailData) args.getSerializable("events_bean");
			mode = 1; // modify
			// Ids removed in earlier edits are carried over, so they are still sent when this edit
			// is saved.
			if (!KunaiCommonUtil.isCollectionEmpty(message.getRemovedFileIds())) {
				removedDraftIds.addAll(message.getRemovedFileIds());
			}
			populateFields();
		} else if (message == null) {
			LoadMessageTask3 loader = new LoadMessageTask3(this, getActivity());
			loader.execute();
		} else {
			loaded = true;
			populateFields();
		}
		// subjectEdit is already bound here because onViewCreated runs before onActivityCreated.
		subjectEdit.requestFocus();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Try to get some props from the arguments.
		Bundle args = getArguments();
		if (args != null) {
			masterId = args.getString("masterId");
			mode = args.getInt("type", 0);
			message = (MessageDetailData) args.getSerializable("message");
			folderType = args.getInt("folder_type", 0);
			folderId = args.getString("folderId");
			fromPending = args.getBoolean("isFromPending", false);
			selectedUsers = args.getParcelableArrayList("checkBoxBean");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With attachToRoot false, the fragment system attaches the returned view itself.
		View v = inflater.inflate(R.layout.message_edit, container, false/*attachToRoot*/);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		subjectEdit = (EditText) view.findViewById(R.id.ms_subject);
		bodyEdit = (EditText) view.findViewById(R.id.ms_body);
		toLayout = (RelativeLayout) view.findViewById(R.id.lay_ms_to);
		toListView = (LinearLayoutForListView) view.findViewById(R.id.ms_detail_to_list);
		totalToText = (TextView) view.findViewById(R.id.ms_total_to);
		subjectLayout = (RelativeLayout) view.findViewById(R.id.lay_ms_subject);
		attachmentLayout = (LinearLayout) view.findViewById(R.id.ms_attachment_list);
		toLayout.setOnClickListener(this);
		subjectLayout.setOnClickListener(this);
		view.findViewById(R.id.confirm_bar_ok).setOnClickListener(this);
		// The confirm bar buttons lead to the confirm_bar_ok and confirm_bar_cancel branches of
		// onClick.
		view.findViewById(R.id.confirm_bar_cancel).setOnClickListener(this);
	}

	/**
	 * Populate the fields of the view from the message.
	 */
	final void populateFields() {
		// We mainly populate all fields from the MessageDetailData
		if (message != null) {
			MessageRecord messageDetail = message.getMessage();
			// In compose mode the subject and body of the source message are not copied, so the
			// fields keep whatever text they already hold.
			if (mode != 3) { // not compose
				if (null != messageDetail) {
					subjectEdit.setText(messageDetail.getSubject());
					bodyEdit.setText(messageDetail.getBody());
				}
			}

			List recipients = message.getAddressees();
			// selectedUsers is replaced by the message's addressees, each turned into a checked
			// CheckBoxBean in group 1.
			if (KunaiCommonUtil.isCollectionEmpty(selectedUsers)) {
				selectedUsers = new ArrayList();
			} else {
				selectedUsers.clear();
			}
			if (!KunaiCommonUtil.isCollectionEmpty(recipients)) {
				for (int i = 0; i < recipients.size(); i++) {
					MessageHeader mk = (MessageHeader) recipients.get(i);
					CheckBoxBean bean = new CheckBoxBean();
					bean.setKey(mk.getMasterId());
					bean.setValue(mk.getName());
					bean.setExtraA(mk.getGroupName());
					bean.setChecked(true);
					bean.setGroupId(1);
					selectedUsers.add(bean);
				}
			}
			// When modifying, we also add attachments
			if (mode == 1) {
				// Only modify mode copies the message's files. Each copy is marked as storage type
				// 3 (draft), and the source display name is stored as its path.
				List attach = message.getFiles();
				if (KunaiCommonUtil.isCollectionEmpty(attachments)) {
					attachments = new ArrayList();
				} else {
					attachments.clear();
				}
				if (!KunaiCommonUtil.isCollectionEmpty(attach)) {
					for (int i = 0; i < attach.size(); i++) {
						ExternalFileItem ex = (ExternalFileItem) attach.get(i);
						ExternalFileItem child = new ExternalFileItem();
						child.setName(ex.getName());
						child.setLabel(ex.getLabel());
						child.setFilePath(ex.getFilePath());
						child.setSize(ex.getSize());
						child.setMimeType(ex.getMimeType());
						child.setPath(ex.getDisplayName());
						child.setStorageType(3); // draft
						attachments.add(child);
					}
				}
			}
			// Layout the attachments.
			layoutItems();
		}
		// Layout the recipients
		getItemSpacing();
	}

	/**
	 * Populate the recipients section of the screen.
	 */
	private void getItemSpacing() {
		// This also runs when message is null. In that case, with no users, the list shows only a
		// 20-pixel spacer and the count is hidden.
		if (KunaiCommonUtil.isCollectionEmpty(selectedUsers)) {
			toListView.removeAllViews();
			// Empty spacer view
			View v = new View(getActivity());
			v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
			toListView.addView(v);
			totalToText.setVisibility(View.INVISIBLE);
		} else {
			toListView.setVisibility(View.VISIBLE);
			int totalRecipients = selectedUsers.size();
			ArrayList<CheckBoxBean> users = new ArrayList<>(selectedUsers);
			// At most three recipients are listed. For example, with 5 users the loop removes
			// indexes 4 and 3, leaving indexes 0 to 2, while the count text still shows 5.
			// Removing from the end keeps the remaining indexes valid.
			if (totalRecipients > 3) {
				for (int i = totalRecipients - 1; i > 2; i--) {
					users.remove(i);
				}
			}
			AddressAdapter addressAdapter = new AddressAdapter(getActivity(), users, false);
			toListView.setAdapter(addressAdapter);
			totalToText.setText(String.valueOf(totalRecipients));
			totalToText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Lays out the attachments if available for this message and makes the attachment area
	 *  visible / invisible to the user.
	 */
	private void layoutItems() {
		// Get attachments view group
		attachmentLayout.removeAllViews();
		// Views were cleared above, so repeated calls rebuild the list without duplicates. Each
		// row gets this fragment as its click listener, which routes its delete button to onClick.
		if (!KunaiCommonUtil.isCollectionEmpty(attachments)) {
			attachmentLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < attachments.size(); i++) {
				ExternalFileItem item = (ExternalFileItem) attachments.get(i);
				View view = androidx.core.app.h.a(item, getActivity(), this);
				attachmentLayout.addView(view);
			}
		} else {
			// INVISIBLE rather than GONE keeps the area's space in the layout.
			attachmentLayout.setVisibility(View.INVISIBLE);
		}
	}

	final void dismissPopup() {
		// 1. Check subject and address
		if (androidx.core.app.h.e(subjectEdit.getText().toString())) {
			showErrorDialog(getString(R.string.ms_edit_subjct_not_empty));
		} else if (KunaiCommonUtil.isCollectionEmpty(selectedUsers) && !hasFileRecipient) {
			showErrorDialog(getString(R.string.ms_edit_address_not_empty));
		} else {
			new SendMessageTask2(this, getActivity()).execute();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Positive discards the edit and finishes with RESULT_CANCELED; any other button only
		// closes the dialog.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
		} else {
			dialog.cancel();
		}
	}

	private void showErrorDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(msg);
		builder.setPositiveButton(R.string.yes, new NoOpDialogListener(this));
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reset the flag on return from another activity
		hasFileRecipient = false;
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 5) {
				if (filePicker != null) {
					Context context = getActivity();
					// Data may be null, and then a null Uri is handed to resolveFilePath.
					Uri uri = data == null ? null : data.getData();
					String path = filePicker.resolveFilePath((androidx.fragment.app.FragmentActivity) context, uri);
					// Only add if we got an actual path back.
					if (!androidx.core.app.h.e(path) && !androidx.core.app.h.e(path)) {
						ExternalFileItem item = FileUtils.getFileInfo(path);
						// getFileInfo keeps the name as label, the path as extension and the type as
						// name; the message's files keep them as name, file path and content type.
						item.setFilePath(item.getExtension());
						item.setContentType(item.getName());
						item.setName(item.getLabel());
						// A file that warnIfTooLarge flags is dropped; any other file is added
						// unless an equal item is already in the list.
						boolean tooLarge = MailViewHelper.warnIfTooLarge(item, getActivity());
						if (tooLarge) {
							// Do nothing
						} else {
							if (!attachments.contains(item)) {
								attachments.add(item);
							}
							layoutItems();
						}
					}
				}
			}
			// Request 4 results need data, because the recipient list is read from its
			// "checkBoxBean" extra.
			if (data != null) {
				if (requestCode == 4) {
					selectedUsers = data.getParcelableArrayListExtra("checkBoxBean");
					getItemSpacing();
				}
			}
			// Any other activity started with request code 9999 ends this screen when it returns
			// OK.
			if (9999 == requestCode) {
				// Finish and go back
				getActivity().finish();
			}
		}
	}

	/**
	 * Sets the current folder on the message.
	 */
	final void applyFolderToMessage() {
		// Needs message to be non-null; it attaches a folder built only from the current folderId
		// and folderType.
		CommentInfo folder = new CommentInfo();
		folder.setId(folderId);
		folder.setType(folderType);
		message.setFolder(folder);
	}

	/**
	 * Closes the screen with the result for the current mode.
	 */
	final void finishEditing() {
		// A loaded message in re-use or compose mode ends with RESULT_CANCELED. Every other case
		// ends with RESULT_OK, with an empty Intent unless hasFileRecipient is set.
		if (loaded) {
			if (mode == 2) { // re-use
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
				return;
			}
			if (mode == 3) { // compose
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
				return;
			}
		}
		if (hasFileRecipient) {
			getActivity().setResult(Activity.RESULT_OK);
		} else {
			getActivity().setResult(Activity.RESULT_OK, new Intent());
		}
		getActivity().finish();
	}

	/**
	 * Builds the message from the input and sends, updates or saves it.
	 */
	final void saveMessage(MessageStore store) throws KunaiException {
		MessageRecord record;
		// Modes 0, 2, 3 and 4 start from a fresh MessageDetailData with a fixed master id and
		// version, and with the current user from SettingsCache as creator.
		if (mode == 0 || mode == 2 || mode == 3 || mode == 4) {
			// New message: create, re-use, compose or draft
			message = new MessageDetailData();
			record = new MessageRecord();
			record.setMasterId("dummy");
			record.setVersion("999999");
			AttachmentInfo creator = new AttachmentInfo();
			creator.setDate(System.currentTimeMillis());
			creator.setName((String) SettingsCache.settings.get("userName"));
			creator.setUserId((String) SettingsCache.settings.get("userId"));
			record.setCreator(creator);
		} else {
			// Modify mode edits the existing record, so message and its record must be non-null
			// here.
			record = message.getMessage();
		}
		record.setSubject(subjectEdit.getText().toString());
		record.setBody(bodyEdit.getText().toString());
		// The modifier is always set to the current user and the current time, whichever mode is
		// active.
		AttachmentInfo modifier = new AttachmentInfo();
		modifier.setDate(System.currentTimeMillis());
		modifier.setName((String) SettingsCache.settings.get("userName"));
		modifier.setUserId((String) SettingsCache.settings.get("userId"));
		record.setModifier(modifier);
		message.setMessage(record);

		// Addressees stay null when no users are selected, rather than an empty list.
		ArrayList recipients = null;
		if (!KunaiCommonUtil.isCollectionEmpty(selectedUsers)) {
			recipients = new ArrayList();
			for (CheckBoxBean bean : (ArrayList<CheckBoxBean>) selectedUsers) {
				MessageHeader header = new MessageHeader();
				header.setMasterId(bean.getKey());
				header.setName(bean.getValue());
				recipients.add(header);
			}
		}
		message.setAddressees(recipients);

		ArrayList files = null;
		if (!KunaiCommonUtil.isCollectionEmpty(attachments)) {
			files = new ArrayList();
			for (ExternalFileItem item : (List<ExternalFileItem>) attachments) {
				// Skip draft files unless editing from pending
				if (!fromPending && item.getStorageType() == 3) {
					continue;
				}
				ExternalFileItem copy = new ExternalFileItem();
				copy.setName(item.getName());
				copy.setFilePath(item.getFilePath());
				copy.setSize(item.getSize());
				copy.setMimeType(item.getMimeType());
				String fileId = item.getDisplayName();
				// The file id is either the display name or, when the check on it fails, the
				// item's position in attachments; for example, the third item gets "2".
				if (androidx.core.app.h.e(fileId)) {
					copy.setPath("" + attachments.indexOf(item));
				} else {
					copy.setPath(fileId);
				}
				files.add(copy);
			}
		}
		message.setFiles(files);
		// Removed ids are set only when there are any, so otherwise the message keeps its existing
		// value.
		if (!KunaiCommonUtil.isCollectionEmpty(removedDraftIds)) {
			message.setRemovedFileIds(removedDraftIds);
		}

		// fromPending is checked first, so it takes precedence over mode and hasFileRecipient.
		if (fromPending) {
			Intent intent = new Intent();
			intent.putExtra("events_bean", message);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else if ((mode == 0 || mode == 2 || mode == 3) && !hasFileRecipient) {
			store.saveMessage(message);
		} else if (mode == 1) { // modify
			// In modify mode, the check on message decides whether to insert a thread, save the
			// message, or update the existing thread.
			if (androidx.core.app.h.b(message)) {
				if (hasFileRecipient) {
					if (androidx.core.app.h.e(message.getMessage().getVersion())) {
						message.getMessage().setVersion("999999");
					}
					store.insertThread(message);
					return;
				}
				store.saveMessage(message);
				return;
			}
			store.updateThread(message);
		} else if (mode == 4 || hasFileRecipient) { // draft, or "save as draft" of a new message
			if (folderType != 3) {
				folderType = 3;
				folderId = store.getFolderIdByType(3);
			}
			store.insertThread(message);
		}
	}
}
