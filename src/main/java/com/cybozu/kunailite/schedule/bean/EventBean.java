/*
 * Holds one schedule item's text, start and end times, owner, creator and comment data. It can be
 * copied with clone, serialized, or flattened into a Parcel. writeToParcel writes 21 of the fields
 * in a fixed order that EventBeanCreator reads back. favorite, visible, sortKey, settings and the
 * fields declared after setTag are not written, so a parcelled copy has them at their defaults.
 * getLocationLabel and getCommentIcon derive display values from the stored fields, and
 * getTimestamp exposes sortKey to Timestamped callers.
 */
package com.cybozu.kunailite.schedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.bean.Timestamped;
import com.cybozu.kunailite.common.log.Logger;

import helper.ApiParameterWriter;

import java.io.Serializable;

public class EventBean implements Parcelable, Cloneable, Serializable, Timestamped {
    /**
     * EventBeanCreator assigns package-private fields such as this one directly. The private
     * fields are reachable only through the accessors.
     */
    String eventId;

    String location;

    String detail;

    String url;

    boolean allDay;

    boolean deletable;

    /**
     * Not part of the Parcel layout, so a copy made by EventBeanCreator has it false.
     */
    private boolean favorite;

    String group;

    long startTime;

    long endTime;

    String owner;

    String creator;

    int commentCount;

    String lastUpdater;

    boolean read;

    String category;

    String subject;

    String memo;

    int priority;

    String sourceId;

    String tag;

    boolean important;

    private boolean visible;

    /**
     * Returned by getTimestamp. It is not parceled, so it is 0 after createFromParcel.
     */
    private long sortKey;

    /**
     * clone shares this object with the copy rather than duplicating it, and it is not parceled.
     */
    private TransferTask settings;

    public boolean isRead() {
        return read;
    }

    public boolean hasTitle() {
        return !h.e( subject );
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isDeletable() {
        return deletable;
    }

    @Override
    public Object clone() {
        EventBean value;
        try {
            // Object.clone makes a shallow copy: the strings and settings are shared with the
            // original. Since the class implements Cloneable, this call does not throw for
            // EventBean. The catch logs and returns null.
            value = (EventBean) super.clone();
        }
        catch (CloneNotSupportedException e) {
            Logger.warning( e );
            value = null;
        }
        return value;
    }

    public String getLastUpdater() {
        return lastUpdater;
    }

    // Joins location and detail with ":"; "--" when both are empty.
    public String getLocationLabel() {
        String loc = "";
        // The separator is added only when h.e is false for both location and detail.
        if (!h.e( location )) {
            loc = location;
            if (!h.e( detail )) loc = ApiParameterWriter.concat( loc, ":" );
        }
        // This step runs even when location was skipped, so the label can be detail alone.
        if (!h.e( detail )) loc = ApiParameterWriter.builder( loc ).append( detail ).toString();
        // This fallback applies when neither part was appended.
        return h.e( loc ) ? "--" : loc;
    }

    public String getSubject() {
        return subject;
    }

    public String getCategory() {
        return category;
    }

    public TransferTask getSettings() {
        return settings;
    }

    public String getGroup() {
        return group;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getDetail() {
        return detail;
    }

    public String getCreator() {
        return creator;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        // The order here must match EventBeanCreator.createFromParcel exactly. Parcel stores
        // values by position, so a reordered or added write shifts every later read.
        dest.writeString( eventId );
        dest.writeString( location );
        dest.writeString( detail );
        dest.writeString( url );
        // writeValue boxes the boolean into a Boolean, which the creator casts and unboxes after
        // readValue.
        dest.writeValue( allDay );
        dest.writeValue( deletable );
        dest.writeString( group );
        dest.writeLong( startTime );
        dest.writeLong( endTime );
        dest.writeString( owner );
        dest.writeString( creator );
        dest.writeInt( commentCount );
        dest.writeString( lastUpdater );
        dest.writeValue( read );
        dest.writeString( category );
        dest.writeString( subject );
        dest.writeString( memo );
        dest.writeInt( priority );
        dest.writeValue( important );
        dest.writeString( sourceId );
        dest.writeString( tag );
    }

    public boolean isAllDay() {
        return allDay;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isImportant() {
        return important;
    }

    public void setFavorite( boolean favorite ) {
        this.favorite = favorite;
    }

    public void setDeletable( boolean deletable ) {
        this.deletable = deletable;
    }

    public void setEventId( String eventId ) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getLocation() {
        return location;
    }

    public String getUrl() {
        return url;
    }

    public void setGroup( String group ) {
        this.group = group;
    }

    public String getMemo() {
        return memo;
    }

    public void setDetail( String detail ) {
        this.detail = detail;
    }

    public void setCreator( String creator ) {
        this.creator = creator;
    }

    public void setLocation( String location ) {
        this.location = location;
    }

    public void setUrl( String url ) {
        this.url = url;
    }

    public String getOwner() {
        return owner;
    }

    public void setLastUpdater( String lastUpdater ) {
        this.lastUpdater = lastUpdater;
    }

    public void setSubject( String subject ) {
        this.subject = subject;
    }

    public void setCategory( String category ) {
        this.category = category;
    }

    public int getPriority() {
        return priority;
    }

    public void setSourceId( String sourceId ) {
        this.sourceId = sourceId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setStartTime( long startTime ) {
        this.startTime = startTime;
    }

    public void setRead( boolean read ) {
        this.read = read;
    }

    public void setMemo( String memo ) {
        this.memo = memo;
    }

    public void setSettings( TransferTask settings ) {
        this.settings = settings;
    }

    public void setVisible( boolean visible ) {
        this.visible = visible;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getTag() {
        return tag;
    }

    public void setAllDay( boolean allDay ) {
        this.allDay = allDay;
    }

    public void setOwner( String owner ) {
        this.owner = owner;
    }

    public void setCommentCount( int commentCount ) {
        this.commentCount = commentCount;
    }

    public void setEndTime( long endTime ) {
        this.endTime = endTime;
    }

    public void setPriority( int priority ) {
        this.priority = priority;
    }

    public void setImportant( boolean important ) {
        this.important = important;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // pType 1 picks the regular comment icons, any other value the month-view ones.
    public int getCommentIcon( int pType ) {
        // There are three outcomes for each pType. With commentCount above 0, the unread icon is
        // used when read is false and creator equals lastUpdater; otherwise the plain comment icon
        // is used. With 0 or fewer comments, the add-comment icon is used. Example: commentCount
        // 2, read false, creator and lastUpdater both "u1" and pType 1 give
        // common_button_comment_unread; the same with pType 3 gives
        // schedule_button_comment_month_unread. creator is dereferenced only when commentCount is
        // positive and read is false, and in that case it must be non-null.
        int icon = commentCount > 0 ? !read && creator.equals( lastUpdater ) ? pType == 1 ? R.drawable.common_button_comment_unread : R.drawable.schedule_button_comment_month_unread : pType == 1 ? R.drawable.common_button_comment : R.drawable.schedule_button_comment_month : pType == 1 ? R.drawable.common_button_add_comment : R.drawable.schedule_button_add_comment_month;
        return icon;
    }

    public void setSortKey( long sortKey ) {
        this.sortKey = sortKey;
    }

    @Override
    public long getTimestamp() {
        // Timestamped callers get sortKey, as set through setSortKey, not startTime or endTime.
        return sortKey;
    }

    public void setTag( String tag ) {
        this.tag = tag;
    }

    /**
     * This field and the seven after it have no place in the Parcel layout, so they come back
     * false, 0 or null from EventBeanCreator. Java serialization and clone do keep them.
     */
    private boolean overlapping;

    private boolean excludedFromOverlap;

    private boolean dimmed;

    private boolean fromSearch;

    private int memberCount;

    private String firstMemberName;

    private String firstFollowName;

    private String note;

    public boolean isOverlapping() {
        return overlapping;
    }

    public void setOverlapping( boolean overlapping ) {
        this.overlapping = overlapping;
    }

    public boolean isExcludedFromOverlap() {
        return excludedFromOverlap;
    }

    public boolean isDimmed() {
        return dimmed;
    }

    public void setFromSearch( boolean fromSearch ) {
        this.fromSearch = fromSearch;
    }

    public void setMemberCount( int memberCount ) {
        this.memberCount = memberCount;
    }

    public void setFirstMemberName( String firstMemberName ) {
        this.firstMemberName = firstMemberName;
    }

    public void setFirstFollowName( String firstFollowName ) {
        this.firstFollowName = firstFollowName;
    }

    public void setNote( String note ) {
        this.note = note;
    }

    /**
     * Android finds the unmarshalling factory through this public static CREATOR field. It is a
     * raw Parcelable.Creator, so createFromParcel returns Object.
     */
    public static final Parcelable.Creator CREATOR = new EventBeanCreator();
}
