/*
 * Serializable bean for one message or follow entry: subject, body, plain and HTML text, preview,
 * date, sender, master and message ids, a number string, and two AttachmentInfo values for the
 * attachment and the creator. MessageSummaryWrapper wraps one and uses its text as its title and
 * its master id as its path.
 */
package com.cybozu.kunailite.message.bean;

import java.io.Serializable;

public class MessageInfo implements Serializable {

    /**
     * attachment and creator share the AttachmentInfo type, so creator reuses its name, url, size,
     * user id and date fields.
     */
    private AttachmentInfo attachment;
    private String preview;
    private String subject;
    private String body;
    private String date;
    private String sender;
    private String masterId;
    private String messageId;
    /**
     * number is held as a string, so no numeric ordering applies to it here.
     */
    private String number;
    private String text;
    /**
     * htmlText is stored next to text with no conversion between them, so each must be set on its
     * own.
     */
    private String htmlText;
    private AttachmentInfo creator;

    public void setDate(String s) {
        date = s;
    }

    public void setSubject(String s) {
        subject = s;
    }

    public String getPreview() {
        return preview;
    }

    public String getSender() {
        return sender;
    }

    public String getSubject() {
        return subject;
    }

    public String getDate() {
        return date;
    }

    public AttachmentInfo getAttachment() {
        return attachment;
    }

    public String getBody() {
        return body;
    }

    public void setPreview(String s) {
        preview = s;
    }

    public void setSender(String s) {
        sender = s;
    }

    public void setAttachment(AttachmentInfo attachmentinfo) {
        attachment = attachmentinfo;
    }

    public void setBody(String s) {
        body = s;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String s) {
        masterId = s;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String s) {
        messageId = s;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String s) {
        number = s;
    }

    public String getText() {
        return text;
    }

    public void setText(String s) {
        text = s;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public void setHtmlText(String s) {
        htmlText = s;
    }

    public AttachmentInfo getCreator() {
        return creator;
    }

    public void setCreator(AttachmentInfo attachmentinfo) {
        creator = attachmentinfo;
    }

}
