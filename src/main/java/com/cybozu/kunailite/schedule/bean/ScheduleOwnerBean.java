/*
 * Holds an owner's profile (name, contact details, department, group, note, an enabled flag and an
 * id) together with per-event settings. These settings are local id, menu, type, all-day and
 * start-only markers, public type, version, start and end time zones, facility purpose, and
 * favorite and deleted flags. The class is a plain Serializable holder of private fields: setters
 * overwrite, getters return the stored value, and nothing is validated or derived.
 */
package com.cybozu.kunailite.schedule.bean;

import java.io.Serializable;

public class ScheduleOwnerBean implements Serializable {
    private String address;

    /**
     * This is the owner's own title field; ScheduleInfoBean.getTitle uses getName, not this one.
     */
    private String title;

    private String department;

    private String fax;

    private String mobile;

    private String nickname;

    /**
     * ScheduleInfoBean returns this value as both its path and its title.
     */
    private String name;

    private String phone;

    private String email;

    private String code;

    private String groupName;

    private String note;

    /**
     * Defaults to false until setEnabled(true) is called.
     */
    private boolean enabled;

    private String id;

    public void setEnabled( boolean enabled ) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getCode() {
        return code;
    }

    public void setNote( String note ) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public String getId() {
        return id;
    }

    public void setNickname( String nickname ) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setFax( String fax ) {
        this.fax = fax;
    }

    public void setGroupName( String groupName ) {
        this.groupName = groupName;
    }

    public String getFax() {
        return fax;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getPhone() {
        return phone;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public void setAddress( String address ) {
        this.address = address;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public void setEmail( String email ) {
        this.email = email;
    }

    public void setCode( String code ) {
        this.code = code;
    }

    public void setId( String id ) {
        this.id = id;
    }

    public void setDepartment( String department ) {
        this.department = department;
    }

    public String getDepartment() {
        return department;
    }

    public void setMobile( String mobile ) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setPhone( String phone ) {
        this.phone = phone;
    }

    private String localId;

    private String eventMenu;

    private String eventType;

    /**
     * allDay and startOnly are Strings here, unlike the boolean allDay in EventBean, so their
     * values pass through as text.
     */
    private String allDay;

    private String startOnly;

    private String publicType;

    /**
     * version is also text, and nothing here compares versions.
     */
    private String version;

    /**
     * timezone and endTimezone are separate fields, so start and end can carry different zones.
     */
    private String timezone;

    private String endTimezone;

    private String facilityUsingPurpose;

    private boolean favorite;

    private boolean deleted;

    public String getLocalId() {
        return localId;
    }

    public void setLocalId( String localId ) {
        this.localId = localId;
    }

    public String getEventMenu() {
        return eventMenu;
    }

    public void setEventMenu( String eventMenu ) {
        this.eventMenu = eventMenu;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType( String eventType ) {
        this.eventType = eventType;
    }

    public String getAllDay() {
        return allDay;
    }

    public void setAllDay( String allDay ) {
        this.allDay = allDay;
    }

    public String getStartOnly() {
        return startOnly;
    }

    public void setStartOnly( String startOnly ) {
        this.startOnly = startOnly;
    }

    public String getPublicType() {
        return publicType;
    }

    public void setPublicType( String publicType ) {
        this.publicType = publicType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion( String version ) {
        this.version = version;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone( String timezone ) {
        this.timezone = timezone;
    }

    public String getEndTimezone() {
        return endTimezone;
    }

    public void setEndTimezone( String endTimezone ) {
        this.endTimezone = endTimezone;
    }

    public String getFacilityUsingPurpose() {
        return facilityUsingPurpose;
    }

    public void setFacilityUsingPurpose( String facilityUsingPurpose ) {
        this.facilityUsingPurpose = facilityUsingPurpose;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite( boolean favorite ) {
        this.favorite = favorite;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
