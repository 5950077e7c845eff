package com.cybozu.kunailite.mail.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.address.recipient.RecipientAdapter;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailAddress;
import com.cybozu.kunailite.mail.model.MailSummary;
import com.cybozu.kunailite.mail.type.FolderType;
import com.cybozu.kunailite.mail.type.RecipientType;

/**
 * a helper class for activities view
 */
public class MailViewHelper {
	public static String formatAddress(String name, String email) {
		StringBuffer emailBuffer = new StringBuffer();
		if (!h.e(name)) {
			emailBuffer.append("\"");
			emailBuffer.append(name);
			emailBuffer.append("\"");
			emailBuffer.append("<");
			emailBuffer.append(email);
			emailBuffer.append(">");
		} else if (!h.e(email)) {
			emailBuffer.append(email);
		}
		return emailBuffer.toString();
	}

	/**
	 * Format mail address for display.
	 *
	 * @param mailAddress
	 *            The MailAddress
	 * @return The string
	 */
	public static String formatMailAddress(MailAddress mailAddress) {
		// A null address gives an empty string. When the email is null, only the display name is
		// used.
		if (mailAddress != null) {
			StringBuffer emailBuffer = new StringBuffer();
			if (mailAddress.getEmail() != null) {
				emailBuffer.append("\"").append(mailAddress.getEmail()).append("\"").append("<")
					.append(mailAddress.getDisplayName()).append(">");
			} else {
				emailBuffer.append(mailAddress.getDisplayName());
			}
			return emailBuffer.toString();
		}
		return "";

	}

	/**
	 * to get folder name with letter/digital
	 *
	 * @param name
	 *            folder Name
	 * @param number
	 *            and unread group number
	 * @return folder name with [unread group number]
	 */
	public static String formatNameWithCount(String name, int number) {
		// For example, "Inbox" and 3 give "Inbox:[3]". A null name gives "null:[3]".
		StringBuffer buffer = new StringBuffer();
		buffer.append(name).append(":").append("[").append(number).append("]");
		return buffer.toString();
	}

	/**
	 * Get the box title.
	 * @param context
	 *            the context
	 * @param mailSummary
	 *            The MailSummary
	 * @return String
	 */
	public static String getBoxTitle(Context context, MailSummary mailSummary) {
		// The four system folder types use localized titles; all others use the server title.
		// mailSummary must not be null.
		String boxTitle = null;
		int folderType = mailSummary.getFolderType();
		if (folderType == FolderType.InBOX.getCode()) {
			boxTitle = context.getString(R.string.mail_title_Inbox);
		} else if (folderType == FolderType.SENT.getCode()) {
			boxTitle = context.getString(R.string.mail_title_sentbox);
		} else if (folderType == FolderType.DRAFT.getCode()) {
			boxTitle = context.getString(R.string.mail_title_drafts);
		} else if (folderType == FolderType.TRASH.getCode()) {
			boxTitle = context.getString(R.string.mail_title_trash);
		} else {
			boxTitle = mailSummary.getTitle();
		}
		return boxTitle;
	}

	/**
	 * Warn the user if the attachment size is more than 10MB.
	 *
	 * @param exts
	 *            Attachment File Item Object
	 * @return true if the attachment's size > 10MB else false
	 */
	public static boolean warnIfTooLarge(ExternalFileItem exts, Activity activity) {
		boolean isBig = false;
		long fileSize = exts.getSize();
		// The threshold is 10 * 1024 * 1024 = 10485760 bytes, and only sizes strictly above it
		// warn. The 10 passed to the message must match this limit. The dialog is shown here, and
		// the caller decides what to do with the returned true.
		if (fileSize > 10 * 1024 * 1024) {
			String maxFileSize = String.format(activity.getString(R.string.download_big_file_alert),
				10);
			KunaiCommonUtil.showConfirmDialog(activity, maxFileSize, " ", null);
			isBig = true;
		}
		return isBig;
	}

	/**
	 * Create AddressEditView Method.
	 *
	 * @param recipientType
	 *            the Recipient Type : (TO, CC, BCC)
	 * @param activity
	 *            this activity
	 * @param onclickLister
	 *            the onclickLister
	 * @param focusChangerListener
	 *            the focusChangerListener
	 * @param autoCompleteClickLister
	 *            the autoCompleteClickLister
	 * @return View
	 */
	public static View createAddressEditView(RecipientType recipientType, Activity activity, View.OnClickListener onclickLister,
		View.OnFocusChangeListener focusChangerListener, AdapterView.OnItemClickListener autoCompleteClickLister) {
		LayoutInflater recInflate = LayoutInflater.from(activity);
		int layoutId = 0;
		int addButtonId = 0;
		int editTextId = 0;
		// Any other type leaves the ids at 0, and inflating layout 0 throws.
		if (recipientType == RecipientType.TO) {
			layoutId = R.layout.mail_address_to_edit_item;
			addButtonId = R.id.ml_add_address_to_btn;
			editTextId = R.id.ml_address_to_edit_text;
		} else if (recipientType == RecipientType.CC) {
			layoutId = R.layout.mail_address_cc_edit_item;
			addButtonId = R.id.ml_add_address_cc_btn;
			editTextId = R.id.ml_address_cc_edit_text;
		} else if (recipientType == RecipientType.BCC) {
			layoutId = R.layout.mail_address_bcc_edit_item;
			addButtonId = R.id.ml_add_address_bcc_btn;
			editTextId = R.id.ml_address_bcc_edit_text;
		}
		View view = recInflate.inflate(layoutId, null);
		AutoCompleteTextView autoCompletePerson = (AutoCompleteTextView) view.findViewById(editTextId);
		// The drop-down spans the display width minus 21dp.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		width = width - KunaiCommonUtil.dpToPx(activity, 21);
		autoCompletePerson.setDropDownWidth(width);
		RecipientAdapter adapter = new RecipientAdapter(activity);
		adapter.setTarget(recipientType);
		autoCompletePerson.setAdapter(adapter);

		Button addPersons = (Button) view.findViewById(addButtonId);
		addPersons.setOnClickListener(onclickLister);
		autoCompletePerson.setOnItemClickListener(autoCompleteClickLister);
		AddressTextWatcher addressTextWatcher = new AddressTextWatcher(autoCompletePerson);
		autoCompletePerson.addTextChangedListener(addressTextWatcher);
		autoCompletePerson.setOnFocusChangeListener(focusChangerListener);

		return view;

	}

	/**
	 * Create AddressItemView Method.
	 *
	 * @param recipientType
	 *            the Recipient Type : (TO, CC, BCC)
	 * @param activity
	 *            this activity
	 * @param onclickLister
	 *            the onclickLister
	 * @param mailAddress
	 *            the MailAddress
	 * @return View
	 */
	public static View createAddressItemView(RecipientType recipientType, Activity activity, View.OnClickListener onclickLister,
		MailAddress mailAddress) {
		LayoutInflater addressInflate = LayoutInflater.from(activity);
		int layoutId = 0;
		int buttonId = 0;
		// Types are matched by their string values "to", "cc" and "bcc" here, not by enum
		// identity. An unmatched value also ends in inflating layout 0.
		if (recipientType.getValue().equals("to")) {
			layoutId = R.layout.mail_address_to_item;
			buttonId = R.id.ml_delete_address_to_btn;
		} else if (recipientType.getValue().equals("cc")) {
			layoutId = R.layout.mail_address_cc_item;
			buttonId = R.id.ml_delete_address_cc_btn;
		} else if (recipientType.getValue().equals("bcc")) {
			layoutId = R.layout.mail_address_bcc_item;
			buttonId = R.id.ml_delete_address_bcc_btn;
		}
		View addressItem = addressInflate.inflate(layoutId, null);
		Button deleteButton = (Button) addressItem.findViewById(buttonId);
		TextView textView = (TextView) addressItem.findViewById(R.id.ml_address_txt);
		textView.setText(MailViewHelper.formatMailAddress(mailAddress));
		deleteButton.setOnClickListener(onclickLister);
		// Both views carry the address as their tag, so the shared listener can find it from
		// whichever view was clicked.
		deleteButton.setTag(mailAddress);
		textView.setOnClickListener(onclickLister);
		textView.setTag(mailAddress);
		return addressItem;
	}

}
