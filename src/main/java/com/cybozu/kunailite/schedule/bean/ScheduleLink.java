/*
 * Serializable holder for a link's URL and its label text, each stored and returned unchanged with
 * no checks.
 */
package com.cybozu.kunailite.schedule.bean;

import java.io.Serializable;

/**
 * スケジュールのリンク情報を保持します。
 */
public class ScheduleLink implements Serializable {

    private String url;

    private String label;

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setUrl(final String url) {
        this.url = url;
    }
}
