/*
 * Gathers the data of one schedule record: owner, event, detail and link objects; lists of groups,
 * users, events, attendees, links, facilities, members, schedules, external files, time spans,
 * follows, repeat exceptions, conflicts and temporary dates; start and end date and time strings;
 * and several flags. Every list except displayTimeSpans starts null and is replaced whole by its
 * setter, and addExternalFile is the only method that creates a list on demand. As a RecordInfo it
 * reports the owner's name as both path and title, so setOwner must run before either is called.
 */
package com.cybozu.kunailite.schedule.bean;

import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.bean.RecordInfo;

import java.util.ArrayList;
import java.util.List;

public class ScheduleInfoBean implements RecordInfo {
    private String type;

    private String id;

    private String code;

    private String name;

    private ScheduleOwnerBean owner;

    /**
     * The lists are raw and hold whatever their setters receive. The getters return that same list
     * object, so changes a caller makes show up here.
     */
    private List groups;

    private List users;

    private List events;

    private ScheduleLink link;

    private ScheduleEvent event;

    private ScheduleDetailBean detail;

    private List attendees;

    private List links;

    private List facilities;

    private List members;

    private List schedules;

    private List externalFiles;

    private boolean completed;

    private boolean hidden;

    public void addExternalFile( ExternalFileItem external ) {
        // Creates the list on first use, so adding works whether or not setExternalFiles ran, and
        // also after setExternalFiles(null). Adding to a list passed in through setExternalFiles
        // changes the caller's list too.
        if (externalFiles == null) externalFiles = new ArrayList();
        externalFiles.add( external );
    }

    public void setAttendees( List attendees ) {
        this.attendees = attendees;
    }

    public void setLinks( List links ) {
        this.links = links;
    }

    public ScheduleOwnerBean getOwner() {
        return owner;
    }

    public void setExternalFiles( List externalFiles ) {
        this.externalFiles = externalFiles;
    }

    public List getAttendees() {
        return attendees;
    }

    public void setFacilities( List facilities ) {
        this.facilities = facilities;
    }

    public List getLinks() {
        return links;
    }

    public List getUsers() {
        return users;
    }

    public List getExternalFiles() {
        return externalFiles;
    }

    public List getEvents() {
        return events;
    }

    @Override
    public String getPath() {
        // Throws NullPointerException while owner is still null.
        return owner.getName();
    }

    public List getFacilities() {
        return facilities;
    }

    public List getGroups() {
        return groups;
    }

    public List getMembers() {
        return members;
    }

    public ScheduleLink getLink() {
        return link;
    }

    public ScheduleEvent getEvent() {
        return event;
    }

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setId( String id ) {
        this.id = id;
    }

    public List getSchedules() {
        return schedules;
    }

    public void setEvents( List events ) {
        this.events = events;
    }

    @Override
    public String getTitle() {
        // Returns the same value as getPath(). Both read the owner's name at call time, so a later
        // setOwner changes both.
        return owner.getName();
    }

    public void setGroups( List groups ) {
        this.groups = groups;
    }

    public void setMembers( List members ) {
        this.members = members;
    }

    public String getType() {
        return type;
    }

    public void setCode( String code ) {
        this.code = code;
    }

    public void setUsers( List users ) {
        this.users = users;
    }

    public ScheduleDetailBean getDetail() {
        return detail;
    }

    public void setCompleted( boolean completed ) {
        this.completed = completed;
    }

    public void setDetail( ScheduleDetailBean detail ) {
        this.detail = detail;
    }

    public void setOwner( ScheduleOwnerBean owner ) {
        this.owner = owner;
    }

    public void setEvent( ScheduleEvent event ) {
        this.event = event;
    }

    public void setType( String type ) {
        this.type = type;
    }

    public void setLink( ScheduleLink link ) {
        this.link = link;
    }

    public void setSchedules( List schedules ) {
        this.schedules = schedules;
    }

    public void setHidden( boolean hidden ) {
        this.hidden = hidden;
    }

    private List timeSpans;

    private List follows;

    private List repeatExceptions;

    private List conflicts;

    private List temporaryDates;

    /**
     * The start and end dates and times are separate strings, and nothing here combines or checks
     * them.
     */
    private String startDate;

    private String startTime;

    private String endDate;

    private String endTime;

    private boolean update;

    private boolean ownerIncluded;

    private boolean storedTimeZone;

    /**
     * Spans picked for display by ScheduleHelper.distributeMembers; never null.
     */
    private List displayTimeSpans = new ArrayList();

    public List getTimeSpans() {
        return timeSpans;
    }

    public void setTimeSpans( List timeSpans ) {
        this.timeSpans = timeSpans;
    }

    public List getFollows() {
        return follows;
    }

    public void setFollows( List follows ) {
        this.follows = follows;
    }

    public List getRepeatExceptions() {
        return repeatExceptions;
    }

    public void setRepeatExceptions( List repeatExceptions ) {
        this.repeatExceptions = repeatExceptions;
    }

    public List getConflicts() {
        return conflicts;
    }

    public void setConflicts( List conflicts ) {
        this.conflicts = conflicts;
    }

    public List getTemporaryDates() {
        return temporaryDates;
    }

    public void setTemporaryDates( List temporaryDates ) {
        this.temporaryDates = temporaryDates;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate( String startDate ) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime( String startTime ) {
        this.startTime = startTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate( String endDate ) {
        this.endDate = endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime( String endTime ) {
        this.endTime = endTime;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate( boolean update ) {
        this.update = update;
    }

    public boolean isOwnerIncluded() {
        return ownerIncluded;
    }

    public void setOwnerIncluded( boolean ownerIncluded ) {
        this.ownerIncluded = ownerIncluded;
    }

    public boolean isStoredTimeZone() {
        return storedTimeZone;
    }


    public List getDisplayTimeSpans() {
        // Returns the live list for callers to fill directly. There is no setter, so every caller
        // sees the instance created by the field initializer.
        return displayTimeSpans;
    }
}
