/*
 * Serializable summary of one message: subject, body, preview, sender, a date string, message and
 * master ids, a name, a group id and name, and read, flagged, deleted and confirmed flags. Each
 * field has its own getter and setter, and no setter changes any other field. MessageDetailData
 * keeps a list of these as its addressees.
 */
package com.cybozu.kunailite.message.bean;

import java.io.Serializable;

public class MessageHeader implements Serializable {

    private String subject;
    private String body;
    private String sender;
    /**
     * date is a plain string that this class never parses.
     */
    private String date;
    /**
     * preview is stored apart from body and is never derived from it, so a caller that changes
     * body must also set preview if the two should match.
     */
    private String preview;
    private boolean isRead;
    private boolean isFlagged;
    /**
     * messageId and masterId are separate strings, and setting one leaves the other unchanged.
     */
    private String messageId;
    private String masterId;
    private String name;
    private String groupId;
    private String groupName;
    /**
     * All four booleans default to false.
     */
    private boolean deleted;
    private boolean confirmed;

    public String getBody() {
        return body;
    }

    public String getPreview() {
        return preview;
    }

    public void setSubject(String s) {
        subject = s;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String s) {
        sender = s;
    }

    public boolean isRead() {
        return isRead;
    }

    public String getSubject() {
        return subject;
    }

    public void setBody(String s) {
        body = s;
    }

    public void setPreview(String s) {
        preview = s;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String s) {
        date = s;
    }

    public boolean isFlagged() {
        return isFlagged;
    }

    public void setFlagged(boolean flag) {
        isFlagged = flag;
    }

    public void setRead(boolean flag) {
        isRead = flag;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String s) {
        messageId = s;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String s) {
        masterId = s;
    }

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = s;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String s) {
        groupId = s;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String s) {
        groupName = s;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean flag) {
        deleted = flag;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean flag) {
        confirmed = flag;
    }

}
