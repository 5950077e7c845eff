/*
 * Describes a named span with long start and end values, a zone string and the ids of an event and
 * a facility. The class is Serializable.
 */
package com.cybozu.kunailite.schedule.bean;

import java.io.Serializable;

public class TimeSpanBean implements Serializable {
    private String name;

    private long start;

    private long end;

    private String zone;

    public void setName( String name ) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getZone() {
        return zone;
    }

    /**
     * Returns this so calls can chain, as in new TimeSpanBean().setStart(s).setEnd(e); the other
     * setters return void. Neither setter checks that start is at most end.
     */
    public TimeSpanBean setStart( long start ) {
        this.start = start;
        return this;
    }

    public TimeSpanBean setEnd( long end ) {
        this.end = end;
        return this;
    }

    public void setZone( String zone ) {
        this.zone = zone;
    }

    private String eventId;

    private String facilityId;

    public String getEventId() {
        return eventId;
    }

    public void setEventId( String eventId ) {
        this.eventId = eventId;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId( String facilityId ) {
        this.facilityId = facilityId;
    }
}
