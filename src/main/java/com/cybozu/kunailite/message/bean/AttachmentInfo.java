/*
 * Serializable bean for one attachment's name, URL, size, user id and date, with a getter and
 * setter for each field. Size and date are longs that stay 0 until set, and the strings stay null.
 * MessageInfo and MessageRecord also use this type for their creator, and MessageRecord uses it
 * for its modifier as well.
 */
package com.cybozu.kunailite.message.bean;

import java.io.Serializable;

public class AttachmentInfo implements Serializable {

    private String name;
    private String url;
    private long size;
    private String userId;
    private long date;

    public void setName(String s) {
        name = s;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public void setUrl(String s) {
        url = s;
    }

    public void setSize(long l) {
        size = l;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String s) {
        userId = s;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long l) {
        date = l;
    }

}
