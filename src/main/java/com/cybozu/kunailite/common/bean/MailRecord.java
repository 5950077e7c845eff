/*
 * Carries one mail message's header, body, status and attachment fields. Fields are independent:
 * nothing copies subject into title, from into senderName or to into owner. Every field stays null
 * until its setter is called.
 */
package com.cybozu.kunailite.common.bean;

import java.util.List;

public class MailRecord {
	/**
	 * No code sets this field except setCode.
	 */
	private String code;
	private String title;
	private String note;
	private String date;
	private String threadId;
	private String messageId;
	private String status;
	private String folder;
	private String owner;
	private String senderName;
	
	/**
	 * Recipient lists and priority are stored as strings exactly as given, with no parsing or
	 * splitting.
	 */
	private String bcc;
	private String priority;
	private String cc;
	private String body;
	private String category;
	/**
	 * The list is stored by reference, so later changes to it through the caller show through
	 * getAttachments.
	 */
	private List attachments;
	
	/**
	 * To, subject and from are set apart from title and senderName; callers must fill whichever
	 * pair they read.
	 */
	private String to;
	private String subject;
	private String from;
	
	public String getCategory() {
		return category;
	}
	
	public void setCode(String value) {
		code = value;
	}
	
	public void setTo(String value) {
		to = value;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String value) {
		from = value;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public String getDate() {
		return date;
	}

	public String getThreadId() {
		return threadId;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getStatus() {
		return status;
	}

	public String getFolder() {
		return folder;
	}

	public String getOwner() {
		return owner;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getBcc() {
		return bcc;
	}

	public String getPriority() {
		return priority;
	}

	public String getCc() {
		return cc;
	}

	public String getBody() {
		return body;
	}

	public String getCode() {
		return code;
	}

	public void setCategory(String value) {
		category = value;
	}

	public void setAttachments(List value) {
		attachments = value;
	}
	
	public String getTo() {
		return to;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String value) {
		subject = value;
	}

	public List getAttachments() {
		return attachments;
	}

	public void setTitle(String value) {
		title = value;
	}

	public void setNote(String value) {
		note = value;
	}

	public void setDate(String value) {
		date = value;
	}

	public void setThreadId(String value) {
		threadId = value;
	}

	public void setMessageId(String value) {
		messageId = value;
	}

	public void setStatus(String value) {
		status = value;
	}

	public void setFolder(String value) {
		folder = value;
	}

	public void setOwner(String value) {
		owner = value;
	}

	public void setSenderName(String value) {
		senderName = value;
	}

	public void setBcc(String value) {
		bcc = value;
	}

	public void setPriority(String value) {
		priority = value;
	}

	public void setCc(String value) {
		cc = value;
	}

	public void setBody(String value) {
		body = value;
	}
}
