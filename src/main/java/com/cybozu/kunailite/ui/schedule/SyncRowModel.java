/*
 * Pairs a sync record with an optional section title for a history row; the fragment argument is
 * not kept, and the title starts null.
 */
package com.cybozu.kunailite.ui.schedule;

import com.cybozu.kunailite.common.bean.SyncRecord;

class SyncRowModel {
    private String title;
    private SyncRecord bean;

    public SyncRowModel(SyncHistoryListFragment fragment, SyncRecord record) {
        this.bean = record;
    }

    public SyncRecord getBean() {
        return this.bean;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
