/*
 * Adds mutable key and value strings to ConnectionInfo. Equality and hashing are defined by the
 * inherited getTitle() alone, so the other fields play no part in comparisons.
 */
package com.cybozu.kunailite.schedule.bean;

import com.cybozu.kunailite.common.bean.ConnectionInfo;

/**
 * A facility: id, version, order, name, facility code and operation of a facility item; the memo
 * is the inherited description.
 */
public class NamedItemBean extends ConnectionInfo {
    private String key;

    private String value;

    @Override
    public boolean equals( Object o ) {
        // instanceof rejects null and admits subclasses, which are then also compared by title.
        if (!(o instanceof NamedItemBean)) return false;
        NamedItemBean rhs = (NamedItemBean) o;
        // Two items with the same title are equal even when id, key or version differ, so a
        // HashSet keeps only one of them. A null title from getTitle throws NullPointerException
        // here.
        return getTitle().equals( rhs.getTitle() );
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int hashCode() {
        // Equal titles give equal hashes, which keeps hashCode consistent with equals. For
        // example, a title whose hashCode is 2 yields 34.
        return getTitle().hashCode() * 17;
    }

    public void setValue( String value ) {
        this.value = value;
    }

    public void setKey( String key ) {
        this.key = key;
    }

    private String id;

    private String version;

    private String order;

    private String name;

    private String facilityCode;

    private String operation;

    public String getId() {
        return id;
    }

    public void setId( String id ) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion( String version ) {
        this.version = version;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder( String order ) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getFacilityCode() {
        return facilityCode;
    }

    public void setFacilityCode( String facilityCode ) {
        this.facilityCode = facilityCode;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation( String operation ) {
        this.operation = operation;
    }
}
