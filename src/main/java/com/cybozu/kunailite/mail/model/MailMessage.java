/*
 * Models one mail as a record: sender and recipients, subject, body, status, folder, flags,
 * labels, attachments, headers, a TransferTask content and a timestamp. Through RecordInfo and
 * Timestamped it exposes getPath, getTitle and getTimestamp, where the first two return the
 * address unless masked is set. The two display methods turn status, subject and recipients into
 * UI text from Android string resources, and status 1 takes precedence in both.
 */
package com.cybozu.kunailite.mail.model;

import android.content.Context;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.RecordInfo;
import com.cybozu.kunailite.common.bean.Timestamped;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.type.FolderType;
import com.cybozu.kunailite.mail.type.MailStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MailMessage implements RecordInfo, Timestamped {
    
    private long timestamp;
    
    private MailStatus folder;

    private String messageId;
    
    private String from;
    
    private MailAddress sender;
    
    /**
     * When true, getPath and getTitle return an empty string instead of the address.
     */
    private boolean masked = false;
    
    private boolean selected;
    
    private boolean signed = false;
    
    /**
     * Recipient lists hold MailAddress objects, since getDisplayFrom casts each To entry to
     * MailAddress; the setters replace the list object itself.
     */
    private LinkedList toRecipients = new LinkedList();
    
    private LinkedList ccRecipients = new LinkedList();
    
    private LinkedList bccRecipients = new LinkedList();
    
    private String subject;
    
    private String toText;
    
    private String cc;
    
    private String bcc;
    
    private String snippet;
    
    private boolean read;
    
    private boolean flagged;
    
    private String date;
    
    /**
     * The value 1 switches both getDisplayTitle and getDisplayFrom to their error or no-sender
     * strings.
     */
    private int status;
    
    private String address;
    
    private String body;
    
    private TransferTask content;
    
    private LinkedList labels = new LinkedList();
    
    /**
     * Starts null, unlike the other lists, so getAttachments returns null until setAttachments is
     * called.
     */
    private List attachments;
    
    private List headers = new ArrayList();
    
    public boolean isSelected(){
	return selected;
    }
    
    public String getDisplayTitle(Context context){
	// status 1 marks a mail that could not be read
	boolean hasError = status == 1 ;
	// Status 1 wins over the subject; otherwise the untitled resource is used when
	// androidx.core.app.h.e(subject) returns true, and the subject itself when it returns false.
	String v = hasError ? context.getString(R.string.mail_title_error) : (androidx.core.app.h.e(subject) ? context.getString(R.string.mail_untitled) : subject);
	return v;
    }
    
    public void setAttachments(List attachments) {
	this.attachments = attachments;
    }

    public void setFlagged(boolean flagged) {
	this.flagged = flagged;
    }
    
    public void setRead(boolean read) {
	this.read = read;
    }

    public void setSelected(boolean selected){
	this.selected = selected;
    }
    
    public void setToText(String toText) {
	this.toText = toText;
    }
    
    public void setCc(String cc) {
	this.cc = cc;
    }

    public String getDate() {
	return date;
    }

    public MailAddress getSender() {
	return sender;
    }

    public void setFrom(String from) {
	this.from = from;
    }

    public List getAttachments() {
	return attachments;
    }
    
    @Override
    public String getPath(){
	return masked ? "" : address;
    }
    
    public String getAddress(){
	return address;
    }
    
    public TransferTask getContent() {
	return content;
    }
   
    public LinkedList getLabels(){
	return labels;
    }

    public String getToText() {
	return toText;
    }

    public String getCc() {
	return cc;
    }

    public String getBcc() {
	return bcc;
    }

    public String getSubject() {
	return subject;
    }

    public LinkedList getToRecipients() {
	return toRecipients;
    }
    
    public MailStatus getFolder() {
	return folder;
    }

    public String getFrom() {
	return from;
    }

    public boolean isSigned() {
        return signed;
    }

    public int getStatus() {
	return status;
    }

    public boolean isFlagged() {
	return flagged;
    }

    public boolean isRead() {
	return read;
    }

    public void setCcRecipients(LinkedList ccRecipients) {
	this.ccRecipients = ccRecipients;
    }
    public void setToRecipients(LinkedList toRecipients) {
	this.toRecipients = toRecipients;
    }

    public LinkedList getCcRecipients() {
	return ccRecipients;
    }

    public void setAddress(String address){
	this.address = address;
    }
    
    public String getBody() {
	return body;
    }

    @Override
    public String getTitle() {
        return masked ? "" : address;
    }

    public void setBcc(String bcc) {
	this.bcc = bcc;
    }

    public void setSubject(String subject) {
	this.subject = subject;
    }

    public List getHeaders() {
        return headers;
    }

    public void setSnippet(String snippet) {
	this.snippet = snippet;
    }

    public String getMessageId() {
	return messageId;
    }

    public void setDate(String date) {
	this.date = date;
    }

    public String getSnippet() {
	return snippet;
    }

    public void setMasked(boolean masked) {
	this.masked = masked;
    }

    public void setBody(String body) {
	this.body = body;
    }

    @Override
    public long getTimestamp() {
	return timestamp;
    }

    /**
     * Picks the text shown in the sender column. Status 1 gives the no-sender string; when
     * currentFolder equals the SENT or DRAFT code it lists the To recipients instead; otherwise it
     * shows the sender's email, falling back to its display name, or the no-sender string when
     * sender is null.
     */
    public String getDisplayFrom(Context context, int currentFolder) {
	String dName = "";
	if(status == 1){
	    dName = context.getString(R.string.mail_From_is_none); 
	}else if(FolderType.SENT.getCode() == currentFolder || FolderType.DRAFT.getCode() == currentFolder){
	    // In a sent or draft folder an empty To list gives the no-recipient string rather than
	    // falling through to the sender.
	    if(KunaiCommonUtil.isCollectionEmpty(toRecipients)){
		dName = context.getString(R.string.mail_to_is_none);
	    }else{
		LinkedList addresses = toRecipients;
		StringBuffer sb = new StringBuffer();
		
		if( ! KunaiCommonUtil.isCollectionEmpty(addresses)){
		    for(Iterator i = addresses.iterator(); i.hasNext(); ){
			MailAddress contact = (MailAddress)i.next();
			// Each recipient contributes its email, or its display name when the email is null,
			// followed by a comma.
			String n = contact.getEmail();
			if(n != null){
			    sb.append(n);
			}else{
			    sb.append(contact.getDisplayName());
			}
			sb.append(",");
		    }
		    dName = sb.toString();
		    // Drops the trailing comma: recipients with emails a and b build "a,b," and become
		    // "a,b".
		    if(dName.endsWith(",")){
			dName = dName.substring(0, dName.length() - 1);
		    }
		}
	    }
	}else if(sender == null){
	    dName = context.getString(R.string.mail_From_is_none); 
	}else if(sender != null){
	    // As with recipients, the email is preferred and the display name is used only when the
	    // email is null.
	    String n = sender.getEmail();
	    if(n != null){
		dName = n;
	    }else{
		dName = sender.getDisplayName();
	    }
	}
	return dName;
    }
    
    public void setStatus(int status) {
	this.status = status;
    }

    
    public LinkedList getBccRecipients() {
	return bccRecipients;
    }

    public void setBccRecipients(LinkedList bccRecipients) {
	this.bccRecipients = bccRecipients;
    }

    
    public void setTimestamp(long timestamp) {
	this.timestamp = timestamp;
    }

    
    public void setContent(TransferTask content) {
	this.content = content;
    }

    
    public void setSender(MailAddress sender) {
	this.sender = sender;
    }

    
    public void setHeaders(List headers) {
	this.headers = headers;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    
    public void setMessageId(String messageId) {
	this.messageId = messageId;
    }
    
    public void setFolder(MailStatus folder) {
	this.folder = folder;
    }
 
}
