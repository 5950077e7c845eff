package com.cybozu.kunailite.schedule.bean;

import com.cybozu.kunailite.common.bean.ConnectionInfo;

public class NamedItemBean extends ConnectionInfo {
    private String key;

    private String value;

    /**
     * Equality depends only on getTitle from ConnectionInfo; key and value are ignored. A null
     * title throws here.
     */
    @Override
    public boolean equals( Object o ) {
        if (!(o instanceof NamedItemBean)) return false;
        NamedItemBean rhs = (NamedItemBean) o;
        return getTitle().equals( rhs.getTitle() );
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Uses the same title as equals, so equal beans hash the same.
     */
    @Override
    public int hashCode() {
        return getTitle().hashCode() * 17;
    }

    public void setValue( String value ) {
        this.value = value;
    }

    public void setKey( String key ) {
        this.key = key;
    }
}
