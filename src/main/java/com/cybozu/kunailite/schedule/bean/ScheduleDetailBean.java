/*
 * Holds one item's text fields plus its customer details, and reports through isEmpty whether
 * every content field passes h.e. The getters and setters only store and return strings, with no
 * parsing or validation.
 */
package com.cybozu.kunailite.schedule.bean;

import androidx.core.app.h;

import java.io.Serializable;

/**
 * Every field, times and members included, is a String. The class is Serializable but not
 * Parcelable. As an event's customer info it holds the company name, zip code, address, map,
 * route, route time, route fare and telephone number of the local event eventId.
 */
public class ScheduleDetailBean implements Serializable {
    /**
     * Each field starts null until its setter runs, and isEmpty treats all of them alike.
     */
    private String title;

    private String startTime;

    private String endTime;

    private String location;

    private String repeat;

    private String note;

    private String remark;

    private String memo;

    private String members;

    /**
     * Start and end are held as text. Nothing here converts or orders them, so an end before the
     * start is stored as given.
     */
    public String getStartTime() {
        return startTime;
    }

    public String getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getMembers() {
        return members;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setMemo( String memo ) {
        this.memo = memo;
    }

    public void setRemark( String remark ) {
        this.remark = remark;
    }

    public void setNote( String note ) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public boolean isEmpty() {
        if (!h.e( null )) return false;
        // The checks run in a fixed order and return false at the first field for which h.e is
        // false. True comes back only if all 17 fields pass.
        if (!h.e( title )) return false;
        if (!h.e( location )) return false;
        if (!h.e( note )) return false;
        if (!h.e( startTime )) return false;
        if (!h.e( endTime )) return false;
        if (!h.e( repeat )) return false;
        if (!h.e( remark )) return false;
        if (!h.e( memo )) return false;
        if (!h.e( members )) return false;
        // The eight customer fields count the same as the text fields above them: any one of them
        // failing h.e makes the result false.
        if (!h.e( companyName )) return false;
        if (!h.e( zipCode )) return false;
        if (!h.e( physicalAddress )) return false;
        if (!h.e( map )) return false;
        if (!h.e( route )) return false;
        if (!h.e( routeTime )) return false;
        if (!h.e( routeFare )) return false;
        if (!h.e( companyTelephoneNumber )) return false;
        return true;
    }

    public void setStartTime( String startTime ) {
        this.startTime = startTime;
    }

    public void setLocation( String location ) {
        this.location = location;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public void setEndTime( String endTime ) {
        this.endTime = endTime;
    }

    public void setMembers( String members ) {
        this.members = members;
    }

    public void setRepeat( String repeat ) {
        this.repeat = repeat;
    }

    public String getMemo() {
        return memo;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Not passed to h.e in isEmpty, so setting eventId alone does not change what isEmpty returns.
     */
    private String eventId;

    private String companyName;

    private String zipCode;

    private String physicalAddress;

    private String map;

    private String route;

    private String routeTime;

    private String routeFare;

    private String companyTelephoneNumber;

    public String getEventId() {
        return eventId;
    }

    public void setEventId( String eventId ) {
        this.eventId = eventId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName( String companyName ) {
        this.companyName = companyName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode( String zipCode ) {
        this.zipCode = zipCode;
    }

    public String getPhysicalAddress() {
        return physicalAddress;
    }

    public void setPhysicalAddress( String physicalAddress ) {
        this.physicalAddress = physicalAddress;
    }

    public String getMap() {
        return map;
    }

    public void setMap( String map ) {
        this.map = map;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute( String route ) {
        this.route = route;
    }

    public String getRouteTime() {
        return routeTime;
    }

    public void setRouteTime( String routeTime ) {
        this.routeTime = routeTime;
    }

    public String getRouteFare() {
        return routeFare;
    }

    public void setRouteFare( String routeFare ) {
        this.routeFare = routeFare;
    }

    public String getCompanyTelephoneNumber() {
        return companyTelephoneNumber;
    }

    public void setCompanyTelephoneNumber( String companyTelephoneNumber ) {
        this.companyTelephoneNumber = companyTelephoneNumber;
    }
}
