package com.cybozu.kunailite.schedule.bean;

import java.io.Serializable;

/**
 * キー、タイトル、値を保持します。
 */
public class ScheduleOption implements Serializable {

    /**
     * Key, title and value are independent strings held as given; nothing ties the key to the
     * value or checks for null or duplicates.
     */
    private String key;

    private String title;

    private String value;

    /**
     * タイトルを取得します。
     * @return タイトル
     */
    public String getTitle() {
        return title;
    }

    /**
     * Keyを取得します。
     * @return key
     */
    public String getKey() {
        return key;
    }

    /**
     * Valueを取得します。
     * @return value
     */
    public String getValue() {
        return value;
    }

    /**
     * タイトルを設定します。
     * @param title　title
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * Keyを設定します。
     * @param key key
     */
    public void setKey(final String key) {
        this.key = key;
    }

    /**
     * Valueを設定します。
     * @param value value
     */
    public void setValue(final String value) {
        this.value = value;
    }
}
