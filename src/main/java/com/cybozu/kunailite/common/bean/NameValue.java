/*
 * Serializable pair of a name string and a value string, both null until set, with no checks on
 * either.
 */
package com.cybozu.kunailite.common.bean;

import java.io.Serializable;

public class NameValue implements Serializable {
    private String name;
    private String value;

    public void setName(String paramString) {
        this.name = paramString;
    }

    public void setValue(String paramString) {
        this.value = paramString;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

}
