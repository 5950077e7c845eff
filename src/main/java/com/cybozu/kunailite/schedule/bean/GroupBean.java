package com.cybozu.kunailite.schedule.bean;

import java.util.List;

/**
 * With the no-arg constructor every field starts null; the two-argument one sets only code and
 * label. members stays null until setMembers is called.
 */
public class GroupBean {
    private String code;

    private String label;

    private String description;

    private String groupName;

    private String parentName;

    private String parentId;

    private List members;

    public GroupBean() {
    }

    public String getGroupName() {
        return groupName;
    }

    public String getCode() {
        return code;
    }

    public String getParentName() {
        return parentName;
    }

    public String getDescription() {
        return description;
    }

    public String getParentId() {
        return parentId;
    }

    public String getLabel() {
        return label;
    }

    public List getMembers() {
        return members;
    }

    public GroupBean( String code, String label ) {
        this.code = code;
        this.label = label;
    }

    public void setGroupName( String groupName ) {
        this.groupName = groupName;
    }

    public void setCode( String code ) {
        this.code = code;
    }

    public void setParentName( String parentName ) {
        this.parentName = parentName;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public void setParentId( String parentId ) {
        this.parentId = parentId;
    }

    public void setLabel( String label ) {
        this.label = label;
    }

    public void setMembers( List members ) {
        this.members = members;
    }
}
