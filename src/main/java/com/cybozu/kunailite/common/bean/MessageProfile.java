package com.cybozu.kunailite.common.bean;

import java.io.Serializable;

/**
 * One profile setting sent by the server: the attribute name as key and its text as value. Both
 * are null until set.
 */
public class MessageProfile implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
