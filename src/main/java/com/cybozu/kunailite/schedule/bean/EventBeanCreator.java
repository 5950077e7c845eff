/*
 * Rebuilds an EventBean from a Parcel by reading the 21 values EventBean.writeToParcel wrote, in
 * the same order, straight into its package-private fields. Every field outside that layout keeps
 * the default a new EventBean has, such as favorite false, sortKey 0 and settings null.
 */
package com.cybozu.kunailite.schedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class EventBeanCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel( Parcel source ) {
        EventBean value = new EventBean();
        value.eventId = source.readString();
        value.location = source.readString();
        value.detail = source.readString();
        value.url = source.readString();
        // boolean.class.getClassLoader() is null, as it is for every primitive type. Boolean needs
        // no custom loader, and readValue returns the boxed value written earlier, which is then
        // cast and unboxed.
        value.allDay = ((Boolean) source.readValue( boolean.class.getClassLoader() )).booleanValue();
        value.deletable = ((Boolean) source.readValue( boolean.class.getClassLoader() )).booleanValue();
        value.group = source.readString();
        value.startTime = source.readLong();
        value.endTime = source.readLong();
        value.owner = source.readString();
        value.creator = source.readString();
        value.commentCount = source.readInt();
        value.lastUpdater = source.readString();
        value.read = ((Boolean) source.readValue( boolean.class.getClassLoader() )).booleanValue();
        value.category = source.readString();
        value.subject = source.readString();
        value.memo = source.readString();
        value.priority = source.readInt();
        value.important = ((Boolean) source.readValue( boolean.class.getClassLoader() )).booleanValue();
        value.sourceId = source.readString();
        value.tag = source.readString();
        return value;
    }

    @Override
    public Object[] newArray( int size ) {
        // Returns a typed EventBean[] of the requested size with every slot null.
        return new EventBean[size];
    }
}
