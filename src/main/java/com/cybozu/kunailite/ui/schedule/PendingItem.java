/*
 * Holds one pending transfer entry for the pending list: its app type, id, task pair and display
 * title.
 */
package com.cybozu.kunailite.ui.schedule;

import com.cybozu.kunailite.common.bean.TaskPair;

class PendingItem {
    private String appType;
    private int id;
    private String title;
    private TaskPair pendingBean;

    public PendingItem(PendingListFragment owner, String appType, int id, TaskPair pendingBean) {
        this.appType = appType;
        this.id = id;
        this.pendingBean = pendingBean;
    }

    /**
     * The constructor does not set the title, so getTitle returns null until this is called; the
     * owner parameter is not stored.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppType() {
        return appType;
    }

    public TaskPair getPendingBean() {
        return pendingBean;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }
}
