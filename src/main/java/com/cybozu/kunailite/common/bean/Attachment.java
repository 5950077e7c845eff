/*
 * Holds eight plain fields for one attachment (level, label, count, token, size, MIME type,
 * last-modified time and signature) with a getter and setter for each. No setter checks its
 * argument, so null strings and negative numbers are stored as given. None of the fields is
 * transient, so all eight are carried along when the object is serialized.
 */
package com.cybozu.kunailite.common.bean;

import java.io.Serializable;

public class Attachment implements Serializable {
    private int level;
    private String label;
    private int count;
    private String token;
    private long size;
    private String mimeType;
    /**
     * lastModified is a long with no unit or epoch given here, so every writer and reader must
     * agree on one.
     */
    private long lastModified;
    private String signature;

    public int getCount() {
        return count;
    }

    public void setLevel(int paramInt) {
        this.level = paramInt;
    }

    public void setLabel(String paramString) {
        this.label = paramString;
    }

    public long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getLastModified() {
        return lastModified;
    }

    public int getLevel() {
        return level;
    }

    public String getLabel() {
        return label;
    }

    public void setCount(int paramInt) {
        this.count = paramInt;
    }

    public void setLastModified(long paramLong) {
        this.lastModified = paramLong;
    }

    public String getSignature() {
        return signature;
    }

    public void setMimeType(String paramString) {
        this.mimeType = paramString;
    }

    public void setToken(String paramString) {
        this.token = paramString;
    }

    public String getToken() {
        return token;
    }

    public void setSize(long paramLong) {
        this.size = paramLong;
    }

    public void setSignature(String paramString) {
        this.signature = paramString;
    }

}
