/*
 * Plain holder for one bookmark's title, URL and position; setters store values unchecked, and
 * position reads 0 until it is set.
 */
package com.cybozu.kunailite.common.bean;

public class Bookmark {
    private String title;
    private String url;
    private int position;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getPosition() {
        return position;
    }

    public void setTitle(String paramString) {
        this.title = paramString;
    }

    public void setUrl(String paramString) {
        this.url = paramString;
    }

    public void setPosition(int paramInt) {
        this.position = paramInt;
    }

}
