package com.cybozu.kunailite.message.bean;

import java.io.Serializable;

/**
 * The attachment is serialized along with the message, and AttachmentInfo is Serializable too.
 * attachment stays null until set, and callers must allow for that.
 */
public class MessageInfo implements Serializable {

    private AttachmentInfo attachment;
    private String preview;
    private String subject;
    private String body;
    private String date;
    private String sender;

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

}
