/*
 * Holds one member's code, name, id, contact details, account and note, and writes those ten
 * strings to a Parcel in the order EventsMemberBeanCreator reads them. eventId and state are
 * outside that layout, so they are null on a parcelled copy but survive Java serialization.
 */
package com.cybozu.kunailite.schedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * name is the member's display name and eventId the local id of its event.
 */
public class EventsMemberBean implements Serializable, Parcelable {
    /**
     * Package-private so EventsMemberBeanCreator can assign it directly; the same holds for the
     * nine fields after it.
     */
    String code;

    String name;

    String memberId;

    String email;

    String department;

    String position;

    String mobile;

    String fax;

    String account;

    String note;

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // The write order must stay in step with EventsMemberBeanCreator; for example, mobile sits
        // between position and fax in both.
        dest.writeString( code );
        dest.writeString( name );
        dest.writeString( memberId );
        dest.writeString( email );
        dest.writeString( department );
        dest.writeString( position );
        dest.writeString( mobile );
        dest.writeString( fax );
        dest.writeString( account );
        // note is the tenth and last value. A new parceled field must be appended after it here
        // and read last in the creator.
        dest.writeString( note );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getDepartment() {
        return department;
    }

    public String getEmail() {
        return email;
    }

    public String getPosition() {
        return position;
    }

    public String getFax() {
        return fax;
    }

    public void setNote( String note ) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    /**
     * This is the public static CREATOR field that Android uses to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new EventsMemberBeanCreator();

    public void setMemberId( String memberId ) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setAccount( String account ) {
        this.account = account;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public void setDepartment( String department ) {
        this.department = department;
    }

    public void setEmail( String email ) {
        this.email = email;
    }

    public void setPosition( String position ) {
        this.position = position;
    }

    public void setFax( String fax ) {
        this.fax = fax;
    }

    public void setMobile( String mobile ) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCode() {
        return code;
    }

    public void setCode( String code ) {
        this.code = code;
    }

    /**
     * Private and outside the Parcel layout. It changes only through setEventId.
     */
    private String eventId;

    private String state;

    public String getEventId() {
        return eventId;
    }

    public void setEventId( String eventId ) {
        this.eventId = eventId;
    }

    public String getState() {
        return state;
    }
}
