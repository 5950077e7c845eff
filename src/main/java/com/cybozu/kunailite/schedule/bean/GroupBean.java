package com.cybozu.kunailite.schedule.bean;

import java.util.List;

/**
 * With the no-arg constructor every field starts null; the two-argument one sets only id and
 * version. members stays null until setMembers is called. As a version query it carries the
 * start, end and eventItems (id and version of each local event); as a version item the id,
 * version and operation of one event.
 */
public class GroupBean {
    private String id;

    private String version;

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

    public String getId() {
        return id;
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

    public String getVersion() {
        return version;
    }

    public List getMembers() {
        return members;
    }

    public GroupBean( String id, String version ) {
        this.id = id;
        this.version = version;
    }

    public void setGroupName( String groupName ) {
        this.groupName = groupName;
    }

    public void setId( String id ) {
        this.id = id;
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

    public void setVersion( String version ) {
        this.version = version;
    }

    public void setMembers( List members ) {
        this.members = members;
    }

    private String operation;

    private String start;

    private String end;

    private String userId;

    private List eventItems;

    private String currentDay;

    public String getOperation() {
        return operation;
    }

    public void setOperation( String operation ) {
        this.operation = operation;
    }

    public String getStart() {
        return start;
    }

    public void setStart( String start ) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd( String end ) {
        this.end = end;
    }

    public String getUserId() {
        return userId;
    }

    public List getEventItems() {
        return eventItems;
    }

    public void setEventItems( List eventItems ) {
        this.eventItems = eventItems;
    }

    public void setCurrentDay( String currentDay ) {
        this.currentDay = currentDay;
    }
}
