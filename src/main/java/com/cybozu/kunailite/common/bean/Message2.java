/*
 * Plain holder for a message's title, body, URL and timestamp; the setters store values unchecked.
 */
package com.cybozu.kunailite.common.bean;

public class Message2 {
    /**
     * timestamp is a long with no unit given here, and it reads 0 until setTimestamp runs.
     */
    private long timestamp;
    private String body;
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getUrl() {
        return url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTitle(String paramString) {
        this.title = paramString;
    }

    public void setBody(String paramString) {
        this.body = paramString;
    }

    public void setUrl(String paramString) {
        this.url = paramString;
    }

    public void setTimestamp(long paramLong) {
        this.timestamp = paramLong;
    }

}
