package com.cybozu.kunailite.message.bean;

import java.io.Serializable;

/**
 * Row data for a message list. Every field is a plain value, so the header serializes with no
 * extra handling. The strings stay null until set.
 */
public class MessageHeader implements Serializable {

    private String subject;
    private String body;
    private String sender;
    private String date;
    private String preview;
    private boolean isRead;
    private boolean isFlagged;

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

}
