/*
 * Plain holder pairing a title with a raw item list, plus an AppType set after construction; type
 * stays null until setType is called, and setItems can swap the list.
 */
package com.cybozu.kunailite.ui.schedule;

import com.cybozu.kunailite.common.constant.AppType;

import java.util.List;

class ItemHolder {
    private AppType type;
    private String title;
    private List items;

    public ItemHolder(String mTitle, List items) {
        this.title = mTitle;
        this.items = items;
    }

    public void setType(AppType type) {
        this.type = type;
    }

    public String getTitle() {
        return this.title;
    }

    public AppType getType() {
        return this.type;
    }

    public List getItems() {
        return this.items;
    }

    public void setItems(List items) {
        this.items = items;
    }
}
