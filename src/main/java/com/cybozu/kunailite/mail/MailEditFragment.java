/*
 * Runs the mail compose screen. It keeps To, Cc and Bcc recipients, subject, body, attachments and
 * the sending account, and turns them into a MailMessage for sending or saving as a draft. The
 * integer operateType from the fragment arguments picks the mode: 0 create, 1 reuse, 2 edit draft,
 * 3 reply, 4 reply all, 5 forward. onActivityCreated uses it to set the title and sendMode. The
 * form is then filled from a pending mail, or from the current account plus a LoadMailTask started
 * when masterId is set. Each recipient kind pairs a LinkedList with a LinearLayout whose
 * address-item views sit before one trailing edit view, so list index i matches child index i.
 */
package com.cybozu.kunailite.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.h;
import androidx.fragment.app.FragmentActivity;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.address.recipient.RecipientAdapter;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.FileUtils;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.FileChooser;
import com.cybozu.kunailite.mail.database.MailStore;
import com.cybozu.kunailite.mail.model.MailAddress;
import com.cybozu.kunailite.mail.model.MailEnvelope;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.mail.type.MailAction;
import com.cybozu.kunailite.mail.type.RecipientType;
import com.cybozu.kunailite.mail.util.MailViewHelper;
import com.cybozu.kunailite.prefs.MailDetailUsageLogger;
import com.cybozu.kunailite.prefs.MailEditUsageLogger;
import com.cybozu.kunailite.ui.schedule.OverflowMenuBase;
import com.cybozu.kunailite.ui.toolbar.IconMenuItem;
import com.cybozu.kunailite.ui.toolbar.TextItem;
import com.cybozu.kunailite.util.permissons.PermissionRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MailEditFragment extends OverflowMenuBase implements AdapterView.OnItemClickListener,
        View.OnClickListener, DialogInterface.OnClickListener, View.OnFocusChangeListener {

    /**
     * Toolbar title, created and titled in onActivityCreated and handed to the toolbar by
     * populateItems.
     */
    TextItem titleItem;

    /**
     * Shows the chosen account title; createMailMessage reads its text back as the sender display
     * name.
     */
    TextView fromAddressView;

    /**
     * Holds one address-item view per toList entry, in the same order, followed by toRecipientView
     * as the last child.
     */
    LinearLayout toListLayout;

    LinearLayout ccListLayout;

    private LinearLayout bccListLayout;

    /**
     * Scratch pointer set by removeAddress and addAddressView to the layout they are changing; it
     * keeps its last value between calls.
     */
    private LinearLayout currentListLayout;

    /**
     * Raw list of MailAddress for To, kept in step with toListLayout; createMailMessage hands it
     * to the outgoing message.
     */
    LinkedList toList;

    LinkedList ccList;

    LinkedList bccList;

    /**
     * MailEnvelope entries from MailStore; accountNames holds their titles in the same order, so
     * one index serves both lists.
     */
    List accounts;

    List accountNames;

    String fromAddress;

    /**
     * Position of the chosen account in accountNames and accounts; indexOf leaves it at -1 when
     * the title is not found.
     */
    int selectedAccountIndex;

    /**
     * MailAddress objects built from a picked contact, parallel to accountAddresses, so a position
     * chosen in the picker dialog indexes both.
     */
    List pickedAddresses;

    /**
     * Only when this is non-null is a result for request code 5 turned into an attachment.
     */
    FileChooser attachmentPicker = null;

    private LinearLayout attachmentListLayout;

    /**
     * Files currently shown in attachmentListLayout; refreshAttachmentList rebuilds the views from
     * this list.
     */
    List attachments;

    /**
     * Rebuilt from attachments on every createMailMessage call and passed to setHeaders.
     */
    List attachmentsToSend;

    /**
     * For each attachment deleted in the UI, the part of its display name after the underscore;
     * passed to setAttachments when non-empty.
     */
    List removedAttachmentIds;

    /**
     * Files copied from the source or draft mail; they are also in attachments, and saving a draft
     * removes them from attachments first.
     */
    List forwardAttachments;

    /**
     * Never reset in this code, so numbering carries over between sends: two attachments get paths
     * 1 and 2 on the first call and 3 and 4 on the next.
     */
    int attachmentCount;

    private RelativeLayout fromLayout;

    /**
     * Address edit views from MailViewHelper, added before any item views so they stay last in
     * their layouts; child 1 of each is cast to AutoCompleteTextView.
     */
    private ViewGroup toRecipientView;

    private ViewGroup ccRecipientView;

    private ViewGroup bccRecipientView;

    /**
     * Shared selector set by the add buttons, onFocusChange and onItemClick; addAddressView and
     * RecipientPickListener callers rely on it pointing at the list just changed.
     */
    RecipientType currentAddressType;

    EditText subjectEdit;

    EditText bodyEdit;

    MailEnvelope currentAccount;

    MailAction sendMode;

    /**
     * Comes from the arguments or from pendingMail.getAddress(); createMailMessage passes it to
     * setAddress, and to setBody when editing a draft.
     */
    String masterId;

    /**
     * Read by applySourceMail to fill the form and by createMailMessage for setCc; both
     * dereference it without a null check except createMailMessage.
     */
    MailMessage sourceMail;

    private MailMessage pendingMail;

    /**
     * Set when the form was restored from pendingMail; it stops onActivityCreated from starting
     * LoadMailTask.
     */
    boolean fromPendingMail;

    /**
     * Defaults to 0 (create) when the argument is absent.
     */
    int operateType;

    /**
     * Formatted address strings shown in the contact picker dialog; also used to skip duplicate
     * rows from the query.
     */
    private ArrayList accountAddresses;

    private ScheduleItem userSettings;

    /**
     * Copied from userSettings.isDeleted(); when true, pressing send shows a confirmation dialog
     * first.
     */
    private boolean hasSendConfirm;

    /**
     * Tells the dialog's positive button what to do: true means it was the send confirmation, so
     * send; false means it was the cancel-edit confirmation, so finish the activity.
     */
    private boolean sendConfirmShown;

    /**
     * Set only in edit-draft mode; makes the neutral button strip forwardAttachments just as
     * forward mode does.
     */
    private boolean isDraftEdit;

    /**
     * Address passed in the arguments, placed as the first To recipient.
     */
    private MailAddress initialAddress;

    /**
     * Copied from userSettings.getNote() and used by buildSignatureBuffer.
     */
    private String signature;

    /**
     * Fills accounts from MailStore and rebuilds accountNames from their titles. accountNames is
     * replaced only when at least one account comes back. A KunaiException is logged, and both
     * fields keep whatever they held before.
     */
    private void loadAccounts() {
        try {
            MailStore mailStore = new MailStore(getActivity());
            accounts = mailStore.getAccounts();
            if (!KunaiCommonUtil.isCollectionEmpty(accounts)) {
                accountNames = new ArrayList();
                for (MailEnvelope et : (List<MailEnvelope>) accounts) {
                    accountNames.add(et.getTitle());
                }
            }
        } catch (KunaiException e) {
            Logger.warning(e);
        }
    }

    /**
     * Copies sourceMail into the form according to operateType. Reuse copies recipients, subject
     * and body; edit draft also copies attachments; reply and reply all build a quoted body;
     * forward builds an Original Message block and copies attachments. Mode 0 and any other value
     * leave the form unchanged. The views and lists from onActivityCreated must already exist.
     */
    static void applySourceMail(MailEditFragment fragment) {
        int operateType = fragment.operateType;
        MailMessage source = fragment.sourceMail;
        if (operateType == 1) {
            // ComposeMode.REUSE
            fragment.setMailContent(source);
        } else if (operateType == 2) {
            // ComposeMode.EDITDRAFT
            fragment.setMailContent(source);
            // Each source file goes into forwardAttachments as well as attachments, so the neutral
            // button can later remove exactly these before a draft is saved.
            if (!KunaiCommonUtil.isCollectionEmpty(source.getHeaders())) {
                for (ExternalFileItem file : (List<ExternalFileItem>) source.getHeaders()) {
                    fragment.forwardAttachments.add(file);
                    fragment.attachments.add(file);
                }
            }
            fragment.refreshAttachmentList();
        } else if (operateType == 3 || operateType == 4) {
            // ComposeMode.REPLY / ComposeMode.REPLYALL
            fragment.toList.add(source.getSender());
            // The view is inserted at toList.size() - 1, just before the To edit view; an
            // initialAddress already in toList stays ahead of it.
            fragment.toListLayout.addView(MailViewHelper.createAddressItemView(RecipientType.TO, fragment.getActivity(), fragment,
                    source.getSender()), fragment.toList.size() - 1);
            fragment.subjectEdit.setText(String.format(fragment.getString(R.string.mail_edit_re), source.getSubject()));
            // The body starts with the signature block, which is "\n\n" plus the signature, or
            // empty.
            StringBuffer sb = fragment.buildSignatureBuffer();
            // A newline separates the signature from the reply header unless h.e holds for the
            // buffer text.
            if (!h.e(sb.toString())) {
                sb.append("\n");
            }
            // The From line uses the sender's email unless h.e holds for it; in that case it uses
            // the display name.
            if (!h.e(source.getSender().getEmail())) {
                sb.append(String.format(fragment.getString(R.string.mail_edit_from), source.getSender().getEmail()));
            } else {
                sb.append(String.format(fragment.getString(R.string.mail_edit_from),
                        source.getSender().getDisplayName()));
            }
            sb.append("\n");
            if (!h.e(source.getMessageId())) {
                // Quote every line of the original body.
                String[] lines = source.getMessageId().split("\r\n");
                int i = 0;
                while (i < lines.length) {
                    sb.append("> " + lines[i]);
                    i++;
                    sb.append(i == lines.length ? "" : "\r\n");
                }
            }
            fragment.bodyEdit.setText(sb.toString());
            // Reply all adds the original To and Cc recipients to ccList, in that order.
            if (fragment.operateType == 4) {
                if (!KunaiCommonUtil.isCollectionEmpty(source.getToRecipients())) {
                    for (MailAddress item : (LinkedList<MailAddress>) source.getToRecipients()) {
                        fragment.ccList.add(item);
                    }
                }
                if (!KunaiCommonUtil.isCollectionEmpty(source.getCcRecipients())) {
                    for (MailAddress item : (LinkedList<MailAddress>) source.getCcRecipients()) {
                        fragment.ccList.add(item);
                    }
                }
                // Drop the own account from the CC list.
                if (!KunaiCommonUtil.isCollectionEmpty(fragment.ccList)) {
                    // The index is shifted back by the number already removed. For [A, Me, Me, B],
                    // i=1 removes index 1, i=2 removes index 1 again, i=3 reads B at index 1,
                    // leaving [A, B]. Entries are matched by display name against currentAccount's
                    // title, so currentAccount must be set.
                    int size = fragment.ccList.size();
                    int removed = 0;
                    for (int i = 0; i < size; i++) {
                        int index = i - removed;
                        if (((MailAddress) fragment.ccList.get(index)).getDisplayName()
                                .equals(fragment.currentAccount.getTitle())) {
                            fragment.ccList.remove(index);
                            removed++;
                        }
                    }
                }
                // Inserting each view at index 0 from the last entry to the first leaves the views
                // in list order, ahead of the Cc edit view.
                if (!KunaiCommonUtil.isCollectionEmpty(fragment.ccList)) {
                    int size = fragment.ccList.size();
                    while (size > 0) {
                        FragmentActivity activity = fragment.getActivity();
                        size--;
                        fragment.ccListLayout.addView(MailViewHelper.createAddressItemView(RecipientType.CC, activity,
                                fragment, (MailAddress) fragment.ccList.get(size)), 0);
                    }
                }
            }
        } else if (operateType == 5) {
            // ComposeMode.FORWARD
            fragment.subjectEdit.setText(String.format(fragment.getString(R.string.mail_edit_fwd), source.getSubject()));
            StringBuffer sb = fragment.buildSignatureBuffer();
            if (!h.e(sb.toString())) {
                sb.append("\n");
            }
            sb.append("----- Original Message -----\n");
            sb.append("Subject: " + source.getSubject() + "\n");
            // getSnippet must hold epoch milliseconds as a decimal string; Long.parseLong throws
            // NumberFormatException otherwise.
            sb.append("Date: " + KunaiCommonUtil.formatDateMillis(Long.parseLong(source.getSnippet()),
                    "yyyy/MM/dd(E) HH:mm") + "\n");
            sb.append("From: " + MailViewHelper.formatMailAddress(source.getSender()) + "\n");
            if (!KunaiCommonUtil.isCollectionEmpty(source.getToRecipients())) {
                sb.append("To: ");
                // Each recipient ends with ",\n", and the deleteCharAt below removes the comma
                // before the last newline: "x,\ny,\n" becomes "x,\ny\n".
                Iterator iterator = source.getToRecipients().iterator();
                while (iterator.hasNext()) {
                    sb.append(MailViewHelper.formatMailAddress((MailAddress) iterator.next()) + ",\n");
                }
                // Remove the trailing comma.
                sb = sb.deleteCharAt(sb.length() - 2);
            }
            if (!KunaiCommonUtil.isCollectionEmpty(source.getCcRecipients())) {
                sb.append("Cc: ");
                Iterator iterator = source.getCcRecipients().iterator();
                while (iterator.hasNext()) {
                    sb.append(MailViewHelper.formatMailAddress((MailAddress) iterator.next()) + ",\n");
                }
                sb = sb.deleteCharAt(sb.length() - 2);
            }
            // getMessageId supplies the forwarded body text under the header block.
            sb.append(source.getMessageId());
            fragment.bodyEdit.setText(sb.toString());
            if (!KunaiCommonUtil.isCollectionEmpty(source.getHeaders())) {
                for (ExternalFileItem file : (List<ExternalFileItem>) source.getHeaders()) {
                    fragment.forwardAttachments.add(file);
                    fragment.attachments.add(file);
                }
            }
            fragment.refreshAttachmentList();
        }
    }

    /**
     * Returns "\n\n" followed by the signature, or an empty buffer when h.e holds for signature.
     * Callers append to the returned buffer.
     */
    final StringBuffer buildSignatureBuffer() {
        StringBuffer sb = new StringBuffer();
        if (!h.e(signature)) {
            sb.append("\n\n");
            sb.append(signature);
        }
        return sb;
    }

    /**
     * On API 23 and above, it collects whichever of READ_CONTACTS and WRITE_CONTACTS is not yet
     * granted and requests them, with ContactPermissionHandler as the callback. When nothing is
     * missing, and on older APIs, it opens the contact picker directly. The picker uses request
     * code 1, which onActivityResult handles.
     */
    private void openContactPicker() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            List<String> requiredPermissions = new ArrayList<>();
            if (!PermissionRequest.hasPermission(getActivity(), "android.permission.READ_CONTACTS")) {
                requiredPermissions.add("android.permission.READ_CONTACTS");
            }
            if (!PermissionRequest.hasPermission(getActivity(), "android.permission.WRITE_CONTACTS")) {
                requiredPermissions.add("android.permission.WRITE_CONTACTS");
            }

            if (!requiredPermissions.isEmpty()) {
                PermissionRequest permissionRequest = new PermissionRequest(getActivity());
                permissionRequest.setPermissions(requiredPermissions.toArray(new String[requiredPermissions.size()]));
                permissionRequest.setCallback(new ContactPermissionHandler(this));
                permissionRequest.request();
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 1);
        }
    }


    /**
     * Rebuilds one view per attachment. An empty list hides the container with INVISIBLE, so it
     * keeps its layout space.
     */
    final void refreshAttachmentList() {
        attachmentListLayout.removeAllViews();
        if (!KunaiCommonUtil.isCollectionEmpty(attachments)) {
            attachmentListLayout.setVisibility(View.VISIBLE);
            for (ExternalFileItem file : (List<ExternalFileItem>) attachments) {
                attachmentListLayout.addView(h.a(file, getActivity(), this));
            }
        } else {
            attachmentListLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Always shows the cancel-edit confirmation and returns true. sendConfirmShown is cleared so
     * the dialog's positive button finishes the activity instead of sending.
     */
    @Override
    public boolean allowsBackNavigation() {
        sendConfirmShown = false;
        KunaiCommonUtil.showCancelEditConfirm(getActivity(), this);
        return true;
    }

    /**
     * Dispatches every button in the form by view id; delete buttons carry their ExternalFileItem
     * or MailAddress in the view tag.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_follow_delete_btn) {
            /* Delete an attachment. */
            ExternalFileItem f = (ExternalFileItem) v.getTag();
            if (!KunaiCommonUtil.isCollectionEmpty(attachments)) {
                // Removal uses equals on the tagged item; the removed-id entry below is recorded
                // even when no element matched.
                attachments.remove(f);
                String attachmentDisplayName = f.getDisplayName();
                // createMailMessage forwards these ids with setAttachments.
                removedAttachmentIds.add(FileUtils.getNameAfterUnderscore(attachmentDisplayName));

            }
            refreshAttachmentList();
        } else if (v.getId() == R.id.ml_eidt_from_layout || v.getId() == R.id.ml_edit_form_address) {
            /* Select account. */
            new AlertDialog.Builder(getActivity()).setIcon(R.drawable.common_dialog_items).setTitle(R.string.mail_detail_from)
                    .setSingleChoiceItems((CharSequence[]) accountNames.toArray(new String[accountNames.size()]), selectedAccountIndex,
                            new AccountChoiceListener(this)).setNegativeButton(getString(R.string.no), new DismissDialogListener2(this))
                    .create().show();
        } else if (v.getId() == R.id.ml_add_address_to_btn) {
            /* Add an address to the TO list. */
            MailDetailUsageLogger.getInstance().record("MailEditAddressBook", "", getActivity());
            // The type is set before the picker opens, so the address returned later is added to
            // the To list.
            currentAddressType = RecipientType.TO;
            openContactPicker();
        } else if (v.getId() == R.id.ml_add_address_cc_btn) {
            /* Add an address to the CC list. */
            MailDetailUsageLogger.getInstance().record("MailEditAddressBook", "", getActivity());
            currentAddressType = RecipientType.CC;
            openContactPicker();
        } else if (v.getId() == R.id.ml_add_address_bcc_btn) {
            /* Add an address to the BCC list. */
            MailDetailUsageLogger.getInstance().record("MailEditAddressBook", "", getActivity());
            currentAddressType = RecipientType.BCC;
            openContactPicker();
        } else if (v.getId() == R.id.ml_delete_address_to_btn) {
            /* Delete an item from TO list. */
            MailAddress address = (MailAddress) v.getTag();
            removeAddress(RecipientType.TO, address);
        } else if (v.getId() == R.id.ml_delete_address_cc_btn) {
            /* Delete an item from CC list. */
            MailAddress address = (MailAddress) v.getTag();
            removeAddress(RecipientType.CC, address);
        } else if (v.getId() == R.id.ml_delete_address_bcc_btn) {
            /* Delete an item from BCC list. */
            MailAddress address = (MailAddress) v.getTag();
            removeAddress(RecipientType.BCC, address);
        } else if (v.getId() == R.id.ml_address_txt) {
            // open contact detail if possible
            MailAddress a = (MailAddress) v.getTag();
            // When the lookup list for this display name is non-empty, its first element is used
            // as the contact id in the Contacts content URI.
            List contactId = h.e(getActivity(), a.getDisplayName());
            if (!KunaiCommonUtil.isCollectionEmpty(contactId)) {
                Intent detail = new Intent(Intent.ACTION_VIEW);
                detail.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                        String.valueOf(contactId.get(0))));
                startActivity(detail);
            }
        } else if (v.getId() == R.id.confirm_bar_ok) {
            /* Press the "send" button. */
            MailEditUsageLogger.getInstance().record("MailEditExecuteSend", "", getActivity());
            // Moves focus off whichever recipient edit view holds it. onFocusChange can then
            // commit the typed address before the mail is built.
            if (toRecipientView.hasFocus()) {
                ccRecipientView.requestFocus();
            } else if (ccRecipientView.hasFocus()) {
                bccRecipientView.requestFocus();
            } else if (bccRecipientView.hasFocus()) {
                toRecipientView.requestFocus();
            }
            if (hasSendConfirm) {
                // Both dialog buttons come back to onClick(DialogInterface, int); the flag makes
                // the positive button send.
                sendConfirmShown = true;
                Context context = getActivity();
                String title = getString(R.string.mail_edit_send_confirm);
                String message = getString(R.string.mail_edit_send_message);
                String send = getString(R.string.mail_edit_send);
                new AlertDialog.Builder(context).setIcon(R.drawable.common_dialog_attention)
                        .setTitle(title).setMessage(message).setPositiveButton(send, this)
                        .setNegativeButton(context.getString(R.string.no), this).create()
                        .show();
            } else {
                new MailSendTask(this, getActivity()).execute();
            }

        } else if (v.getId() == R.id.confirm_bar_cancel) {
            MailEditUsageLogger.getInstance().record("MailEditCancelSend", "", getActivity());
            // Clearing the flag makes the confirmation's positive button finish the activity.
            sendConfirmShown = false;
            KunaiCommonUtil.showCancelEditConfirm(getActivity(), this);
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs only when focus is lost. The candidate address is the view's tag string, not its
        // text, and it is empty when the tag is null.
        if (!hasFocus) {
            String email = v.getTag() == null ? "" : v.getTag().toString();
            MailAddress a;
            // For an unknown view id this throwaway list takes the address, so none of the three
            // recipient lists change.
            LinkedList l = new LinkedList();
            if (v.getId() == R.id.ml_address_to_edit_text) {
                currentAddressType = RecipientType.TO;
                l = toList;
            } else if (v.getId() == R.id.ml_address_cc_edit_text) {
                currentAddressType = RecipientType.CC;
                l = ccList;
            } else if (v.getId() == R.id.ml_address_bcc_edit_text) {
                currentAddressType = RecipientType.BCC;
                l = bccList;
            }
            a = new MailAddress();
            if (!h.e(email)) {
                // The typed string becomes the display name; no email is set here.
                a.setDisplayName(email);
                l.add(a);
            }
            if (v instanceof AutoCompleteTextView) {
                if (!h.e(email)) {
                    // addAddressView must run after l.add, because it places the view at
                    // list.size() - 1.
                    addAddressView(a);
                }

            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // The adapter supplies both the chosen address and which recipient kind it serves.
        MailAddress ma = ((RecipientAdapter) parent.getAdapter()).getRecipientAt(position);
        currentAddressType = ((RecipientAdapter) parent.getAdapter()).getTarget();
        if (currentAddressType == RecipientType.TO) {
            toList.add(ma);
        } else if (currentAddressType == RecipientType.CC) {
            ccList.add(ma);
        } else if (currentAddressType == RecipientType.BCC) {
            bccList.add(ma);
        }
        addAddressView(ma);
    }

    /**
     * Maps the form onto a MailMessage. The sender display name comes from fromAddressView, the
     * body goes into setMessageId, attachments into setHeaders, removed ids into setAttachments,
     * masterId into setAddress, and the source's getAddress into setCc. Empty recipient lists are
     * not set. In edit-draft mode masterId is also passed to setBody.
     */
    static MailMessage createMailMessage(MailEditFragment fragment) {
        MailMessage mail = new MailMessage();
        MailAddress sender = new MailAddress();
        sender.setDisplayName(fragment.fromAddressView.getText().toString());
        mail.setSender(sender);
        if (!KunaiCommonUtil.isCollectionEmpty(fragment.toList)) {
            mail.setToRecipients(fragment.toList);
        }
        if (!KunaiCommonUtil.isCollectionEmpty(fragment.ccList)) {
            mail.setCcRecipients(fragment.ccList);
        }
        if (!KunaiCommonUtil.isCollectionEmpty(fragment.bccList)) {
            mail.setBccRecipients(fragment.bccList);
        }
        mail.setSubject(fragment.subjectEdit.getText().toString());
        mail.setMessageId(fragment.bodyEdit.getText().toString());
        // Clearing first keeps repeated calls from doubling the attachment list.
        fragment.attachmentsToSend.clear();
        if (!KunaiCommonUtil.isCollectionEmpty(fragment.attachments)) {
            // Number the attachments in the order they are sent.
            for (ExternalFileItem file : (List<ExternalFileItem>) fragment.attachments) {
                // The pre-increment numbers paths from attachmentCount + 1: with the count at 0
                // and files f1 and f2, their paths become "1" and "2".
                file.setPath(String.valueOf(++fragment.attachmentCount));
                fragment.attachmentsToSend.add(file);
            }
        }
        mail.setHeaders(fragment.attachmentsToSend);
        if (!KunaiCommonUtil.isCollectionEmpty(fragment.removedAttachmentIds)) {
            mail.setAttachments(fragment.removedAttachmentIds);
        }
        if (!h.e(fragment.masterId)) {
            mail.setAddress(fragment.masterId);
        }
        MailMessage source = fragment.sourceMail;
        if (source != null) {
            mail.setCc(source.getAddress());
        }
        if (fragment.operateType == 2) {
            // ComposeMode.EDITDRAFT
            mail.setBody(fragment.masterId);
        }
        return mail;
    }

    /**
     * Static entry point for listener classes; the view goes into the list chosen by
     * currentAddressType, so the address must already be in that list.
     */
    static void addPickedAddress(MailEditFragment fragment, MailAddress address) {
        fragment.addAddressView(address);
    }

    /**
     * Reads mode, masterId, the initial address and any pending mail from the arguments; without
     * arguments every field keeps its default and the mode is create.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            operateType = b.getInt("mailOperateType", 0);
            masterId = b.getString("masterId");
            initialAddress = (MailAddress) b.getSerializable("MAIL_ADDRESS_BEAN");
            pendingMail = (MailMessage) b.getSerializable("mailPendingBean");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; the fragment framework attaches the
        // returned view.
        View v = inflater.inflate(R.layout.mail_edit, container, false);
        return v;
    }

    /**
     * Adds the title first, then the attach-file icon handled by AttachClickListener.
     */
    @Override
    public void populateItems(List list) {
        list.add(titleItem);
        AttachClickListener acgl = new AttachClickListener(this);
        list.add(new IconMenuItem(R.drawable.common_keyboard_attachment, acgl, R.string.attach_file));
    }

    /**
     * Binds the form views. Both the From row and the From address open the account chooser
     * through onClick, as do the send and cancel buttons.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        attachmentListLayout = (LinearLayout) v.findViewById(R.id.ml_attachment_list);
        fromAddressView = (TextView) v.findViewById(R.id.ml_edit_form_address);
        fromLayout = (RelativeLayout) v.findViewById(R.id.ml_eidt_from_layout);
        toListLayout = (LinearLayout) v.findViewById(R.id.ml_address_to_list_layout);
        ccListLayout = (LinearLayout) v.findViewById(R.id.ml_address_cc_list_layout);
        bccListLayout = (LinearLayout) v.findViewById(R.id.ml_address_bcc_list_layout);
        subjectEdit = (EditText) v.findViewById(R.id.ml_edit_subject);
        bodyEdit = (EditText) v.findViewById(R.id.ml_eidt_body);

        fromAddressView.setOnClickListener(this);
        fromLayout.setOnClickListener(this);
        View okButton = v.findViewById(R.id.confirm_bar_ok);
        okButton.setOnClickListener(this);
        View cancelButton = v.findViewById(R.id.confirm_bar_cancel);
        cancelButton.setOnClickListener(this);
    }

    /**
     * The order matters. Lists are created first, then the mode sets title and sendMode, and
     * settings are read. Edit views are added before any item views, so they stay the last child.
     * The initial address, pending or current account and LoadMailTask follow, and super is called
     * last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        attachments = new ArrayList();
        attachmentsToSend = new ArrayList();
        removedAttachmentIds = new ArrayList();
        forwardAttachments = new ArrayList(); // Initialize forward attachment
        // list

        // Set the title.
        titleItem = new TextItem(0);
        // Mode numbers follow the ComposeMode comments below; an unmatched value leaves the title
        // empty and sendMode null.
        if (operateType == 0) {
            // ComposeMode.CREATE
            titleItem.setTitle(getString(R.string.mail_edit_create));
            sendMode = MailAction.SEND;
        } else if (operateType == 1) {
            // ComposeMode.REUSE
            titleItem.setTitle(getString(R.string.mail_edit_reuse));
            sendMode = MailAction.SEND;
        } else if (operateType == 2) {
            // ComposeMode.EDITDRAFT
            titleItem.setTitle(getString(R.string.mail_edit_editdraft));
            sendMode = MailAction.SENDDRAFT;
            isDraftEdit = true; // set to true for later use
        } else if (operateType == 3) {
            // ComposeMode.REPLY
            titleItem.setTitle(getString(R.string.mail_edit_reply));
            sendMode = MailAction.REPLY;
            // Reply modes put the cursor in the body, where the quoted text will go.
            bodyEdit.requestFocus();
        } else if (operateType == 4) {
            // ComposeMode.REPLYALL
            titleItem.setTitle(getString(R.string.mail_edit_replyall));
            sendMode = MailAction.REPLYALL;
            bodyEdit.requestFocus();
        } else if (operateType == 5) {
            // ComposeMode.FORWARD
            titleItem.setTitle(getString(R.string.mail_edit_forward));
            sendMode = MailAction.FROWARD;
        }

        // Load the user settings.
        userSettings = KunaiCommonUtil.loadUserSettings(getActivity());
        //keep send confirm for later use
        hasSendConfirm = userSettings.isDeleted();
        //Keep signature for later use
        signature = userSettings.getNote();

        toList = new LinkedList();
        ccList = new LinkedList();
        bccList = new LinkedList();

        toRecipientView = (ViewGroup) MailViewHelper.createAddressEditView(RecipientType.TO, getActivity(), this, this, this);
        ccRecipientView = (ViewGroup) MailViewHelper.createAddressEditView(RecipientType.CC, getActivity(), this, this, this);
        bccRecipientView = (ViewGroup) MailViewHelper.createAddressEditView(RecipientType.BCC, getActivity(), this, this, this);
        toListLayout.addView(toRecipientView);
        ccListLayout.addView(ccRecipientView);
        bccListLayout.addView(bccRecipientView);

        // Only create mode shows the signature here; the other modes set the body through
        // setMailContent or applySourceMail.
        if (operateType == 0) {
            // Set signature.
            StringBuffer sb = buildSignatureBuffer();
            bodyEdit.setText(sb.toString());
        }

        // toList is empty at this point, so index 0 puts the view at list index 0, before the To
        // edit view.
        if (initialAddress != null) {
            toList.add(initialAddress);
            toListLayout.addView(MailViewHelper.createAddressItemView(RecipientType.TO, getActivity(), this, initialAddress), 0);
        }

        // Restores a pending mail: recipients, subject, body, sender, attachments and masterId.
        // currentAccount and fromAddress are not set in this branch.
        if (pendingMail != null) {
            fromPendingMail = true;
            setMailContent(pendingMail);
            fromAddressView.setText(pendingMail.getSender().getDisplayName());
            loadAccounts();
            // selectedAccountIndex is -1 when the pending sender's name is not an account title.
            selectedAccountIndex = accountNames.indexOf(pendingMail.getSender().getDisplayName());
            /* copy previous attachments */
            if (!KunaiCommonUtil.isCollectionEmpty(pendingMail.getHeaders())) {
                for (ExternalFileItem file : (List<ExternalFileItem>) pendingMail.getHeaders()) {
                    attachments.add(file);
                }
            }
            masterId = pendingMail.getAddress();
            refreshAttachmentList();
        } else {
            try {
                loadAccounts();
                // The account key comes from h.b with these arguments, and the matching
                // MailEnvelope becomes currentAccount.
                String account = h.b("KUNAI_MAIL_INFO", "CURRENT_MAIL_ACCOUNT", "", getActivity());
                currentAccount = new MailStore(getActivity()).getAccount(account);
                fromAddressView.setText(currentAccount.getTitle());
                selectedAccountIndex = accountNames.indexOf(currentAccount.getTitle());
                // Relies on accounts and accountNames sharing order; a -1 index makes get throw
                // IndexOutOfBoundsException, which this catch does not handle.
                fromAddress = ((MailEnvelope) accounts.get(selectedAccountIndex)).getFolder();
            } catch (KunaiException e) {
                Logger.warning(e);
            }
        }

        // Source mail is loaded only when h.e does not hold for masterId and the form was not
        // restored from pendingMail.
        if (!h.e(masterId) && !fromPendingMail) {
            new LoadMailTask(this, getActivity()).execute();
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Neutral saves a draft, positive either sends or finishes depending on sendConfirmShown, and
     * any other button cancels the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_NEUTRAL:
                // Remove forwarded attachments from the attachment list;
                // only forwarding and draft editing add them.
                if (sendMode == MailAction.FROWARD || isDraftEdit) {
                    if (!KunaiCommonUtil.isCollectionEmpty(forwardAttachments)) {
                        // Remove files from the forward.
                        for (int i = 0; i < forwardAttachments.size(); i++) {
                            // Removal uses equals, so each forwarded file is dropped from
                            // attachments before SaveDraftTask runs.
                            attachments.remove(forwardAttachments.get(i));
                        }
                    }
                }

                // Execute the save draft task.
                new SaveDraftTask(this, getActivity()).execute();
                break;
            case AlertDialog.BUTTON_POSITIVE:
                // if dialog was shown for send
                if (sendConfirmShown) {
                    new MailSendTask(this, getActivity()).execute();
                } else {
                    getActivity().finish();
                }

                break;
            default:
                dialog.cancel();
                break;

        }
    }

    /**
     * Finds the list and layout for the type. The index is read before removal, so the view at the
     * same position is removed, which holds while list and child order match.
     */
    private void removeAddress(RecipientType type, MailAddress address) {
        LinkedList list = new LinkedList();
        if (type == RecipientType.TO) {
            list = toList;
            currentListLayout = toListLayout;
        } else if (type == RecipientType.CC) {
            list = ccList;
            currentListLayout = ccListLayout;
        } else if (type == RecipientType.BCC) {
            list = bccList;
            currentListLayout = bccListLayout;
        }

        if (!KunaiCommonUtil.isCollectionEmpty(list)) {
            int index = list.indexOf(address);
            list.remove(address);
            currentListLayout.removeViewAt(index);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores every result except RESULT_OK. Code 5 adds an attachment, 1 handles a picked
        // contact, and 9999 finishes the activity.
        if (resultCode == Activity.RESULT_OK) {
            // add attachment case
            if (requestCode == 5 && attachmentPicker != null) {
                // A null intent passes a null Uri to resolveFilePath.
                String filePath = attachmentPicker.resolveFilePath(getActivity(), data == null ? null : data.getData());
                if (!h.e(filePath)) {
                    if (!h.e(filePath)) {
                        ExternalFileItem attachment = FileUtils.getFileInfo(filePath);
                        // The request's file content is read from the file path.
                        attachment.setFilePath(filePath);

                        // The file is kept only when warnIfTooLarge returns false. Duplicates are
                        // skipped by equals, but the list is refreshed either way.
                        boolean isSizeOK = !MailViewHelper.warnIfTooLarge(attachment, getActivity());
                        // Skip if the same attachment exists
                        if (isSizeOK) {
                            if (!attachments.contains(attachment)) {
                                attachments.add(attachment);
                            }
                            refreshAttachmentList();
                        }

                    }
                }
            } else if (data != null) {
                if (requestCode == 1) {
                    String[] contactPaths;
                    // The last two path segments are the query arguments. For a path of
                    // contacts/lookup/abc/42 that is ["abc", "42"], and for contacts/42 it is
                    // ["contacts", "42"], matched against lookup or contact_id. A Uri with fewer
                    // than two segments makes subList throw.
                    List<String> segmentedList = data.getData().getPathSegments();

                    contactPaths = segmentedList.subList(segmentedList.size() - 2,
                            segmentedList.size()).toArray(new String[2]);
                    accountAddresses = new ArrayList();
                    pickedAddresses = new ArrayList();
                    accountAddresses.clear();
                    pickedAddresses.clear();

                    // Reads email data and display name for every email row of the picked contact.
                    Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        new String[]{
                            ContactsContract.CommonDataKinds.Email.DATA,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                        },
                        "lookup =? or contact_id=?", contactPaths, null);
                    while( cursor.moveToNext() ) {
                        final String email = cursor.getString(0);
                        final String contact = cursor.getString(1);
                        // Rows are deduplicated on the formatted string. The contact name goes
                        // into setEmail and the email into setDisplayName, and pickedAddresses
                        // stays parallel to accountAddresses.
                        if (!accountAddresses.contains(MailViewHelper.formatAddress(contact, email))){
                            accountAddresses.add(MailViewHelper.formatAddress(contact, email));
                            final MailAddress address = new MailAddress();
                            address.setEmail(contact);
                            address.setDisplayName(email);
                            pickedAddresses.add(address);
                        }
                    }
                    cursor.close();
                    if (!KunaiCommonUtil.isCollectionEmpty(accountAddresses)){
                        // Shows the addresses with the first row preselected;
                        // RecipientPickListener handles the choice.
                        ArrayAdapter<String> accounts = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, accountAddresses);
                        new AlertDialog.Builder(getActivity())
                            .setSingleChoiceItems(accounts, 0,
                            new RecipientPickListener(this))
                            .create().show();
                    }
                }
            }
            // Checked after the other branches, and only for RESULT_OK.
            if (9999 == requestCode) {
                getActivity().finish();
            }
        }

    }

    /**
     * Picks the layout, list and edit view for currentAddressType. The item view goes in at
     * list.size() - 1, so the caller must add ma to that list first: with two To entries plus the
     * new one, it goes at index 2, before the edit view. It then clears the AutoCompleteTextView
     * at child 1 of the edit view.
     */
    void addAddressView(MailAddress ma) {
        ViewGroup v = null;
        LinkedList list = new LinkedList();
        if (currentAddressType == RecipientType.TO) {
            currentListLayout = toListLayout;
            list = toList;
            v = toRecipientView;
        } else if (currentAddressType == RecipientType.CC) {
            currentListLayout = ccListLayout;
            list = ccList;
            v = ccRecipientView;
        } else if (currentAddressType == RecipientType.BCC) {
            currentListLayout = bccListLayout;
            list = bccList;
            v = bccRecipientView;
        }
        currentListLayout.addView(MailViewHelper.createAddressItemView(currentAddressType, getActivity(), this, ma), list.size() - 1);
        if (v != null) {
            AutoCompleteTextView aTxt = (AutoCompleteTextView) v.getChildAt(1);
            aTxt.setText("");
        }
    }

    /**
     * Appends the mail's recipients to each list. It then inserts views for every entry in that
     * list, from last to first at index 0, so they end up in list order before the edit view.
     * Subject and getMessageId must be non-null, because toString is called on both.
     */
    private void setMailContent(MailMessage ma) {
        if (!KunaiCommonUtil.isCollectionEmpty(ma.getToRecipients())) {
            for (MailAddress item: (LinkedList<MailAddress>) ma.getToRecipients()) {
                toList.add(item);
            }
            for (int i = toList.size(); i > 0; i--) {
                toListLayout.addView(MailViewHelper.createAddressItemView(RecipientType.TO, getActivity(), this, (MailAddress) toList
                        .get(i - 1)), 0);
            }
        }
        if (!KunaiCommonUtil.isCollectionEmpty(ma.getCcRecipients())) {
            for (MailAddress item: (LinkedList<MailAddress>) ma.getCcRecipients()) {
                ccList.add(item);
            }
            for (int i = ccList.size(); i > 0; i--) {
                ccListLayout.addView(MailViewHelper.createAddressItemView(RecipientType.CC, getActivity(), this, (MailAddress) ccList
                        .get(i - 1)), 0);
            }
        }
        if (!KunaiCommonUtil.isCollectionEmpty(ma.getBccRecipients())) {
            for (MailAddress item: (LinkedList<MailAddress>) ma.getBccRecipients()) {
                bccList.add(item);
            }
            for (int i = bccList.size(); i > 0; i--) {
                bccListLayout.addView(MailViewHelper.createAddressItemView(RecipientType.BCC, getActivity(), this, (MailAddress) bccList
                        .get(i - 1)), 0);
            }
        }

        subjectEdit.setText(ma.getSubject().toString());
        bodyEdit.setText(ma.getMessageId().toString());
    }
}
