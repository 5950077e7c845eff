/*
 * Holds one user's entry for a schedule item: group and user names, id, display name, department,
 * title, avatar URL, status, account and a following flag, plus event type, start time, master id
 * and participant fields. It serializes, and it writes the first ten fields to a Parcel in the
 * order EventFollowBeanCreator reads them. Through RecordInfo it reports avatarUrl as its path and
 * userName as its title, so the title field itself is read through getTitle2.
 */
package com.cybozu.kunailite.schedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybozu.kunailite.common.bean.RecordInfo;

import java.io.Serializable;

public class EventFollowBean implements Parcelable, Serializable, RecordInfo {
    String groupName;

    String userName;

    String userId;

    String displayName;

    String department;

    String title;

    String avatarUrl;

    String status;

    String account;

    boolean following;

    public boolean isFollowing() {
        return following;
    }

    @Override
    public String getPath() {
        // RecordInfo's path is the avatar URL, so setAvatarUrl also changes what getPath reports.
        return avatarUrl;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( groupName );
        dest.writeString( userName );
        dest.writeString( userId );
        dest.writeString( displayName );
        dest.writeString( department );
        dest.writeString( title );
        dest.writeString( avatarUrl );
        dest.writeString( status );
        dest.writeString( account );
        // The flag is written boxed as a Boolean and is the last value, matching the final read in
        // EventFollowBeanCreator.
        dest.writeValue( following );
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDepartment() {
        return department;
    }

    public String getTitle2() {
        // Returns the title field. getTitle, which RecordInfo requires, returns userName instead.
        return title;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccount() {
        return account;
    }

    public void setAvatarUrl( String avatarUrl ) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setStatus( String status ) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public void setDisplayName( String displayName ) {
        this.displayName = displayName;
    }

    public void setDepartment( String department ) {
        this.department = department;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public void setUserName( String userName ) {
        this.userName = userName;
    }

    public void setAccount( String account ) {
        this.account = account;
    }

    @Override
    public String getTitle() {
        // RecordInfo callers see userName here, not the value passed to setTitle.
        return userName;
    }

    public void setUserId( String userId ) {
        this.userId = userId;
    }

    public void setFollowing( boolean following ) {
        this.following = following;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new EventFollowBeanCreator();

    /**
     * This field and the three after it are outside the Parcel layout, so they are lost in a
     * parcel round trip but kept by Java serialization.
     */
    private String eventType;

    /**
     * This start time is kept as a String, unlike the long times in EventBean.
     */
    private String startTime;

    private String eventMasterId;

    private boolean participant;

    public String getEventType() {
        return eventType;
    }

    public void setEventType( String eventType ) {
        this.eventType = eventType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime( String startTime ) {
        this.startTime = startTime;
    }

    public void setEventMasterId( String eventMasterId ) {
        this.eventMasterId = eventMasterId;
    }

    public boolean isParticipant() {
        return participant;
    }

    public void setParticipant( boolean participant ) {
        this.participant = participant;
    }
}
