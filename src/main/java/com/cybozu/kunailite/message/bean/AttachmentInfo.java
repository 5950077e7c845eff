package com.cybozu.kunailite.message.bean;

import java.io.Serializable;

public class AttachmentInfo implements Serializable {

    private String name;
    private String url;
    /**
     * size defaults to 0 until setSize is called; no unit is enforced here.
     */
    private long size;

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

}
