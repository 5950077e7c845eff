/*
 * Rebuilds an EventFollowBean by reading the ten values EventFollowBean.writeToParcel wrote, in
 * the same order. eventType, startTime, eventMasterId and participant stay at their defaults.
 */
package com.cybozu.kunailite.schedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class EventFollowBeanCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel( Parcel source ) {
        EventFollowBean value = new EventFollowBean();
        value.groupName = source.readString();
        value.userName = source.readString();
        value.userId = source.readString();
        value.displayName = source.readString();
        value.department = source.readString();
        value.title = source.readString();
        value.avatarUrl = source.readString();
        value.status = source.readString();
        value.account = source.readString();
        // The Boolean written by writeValue is cast and unboxed. The primitive class supplies a
        // null loader, which Boolean does not need.
        value.following = ((Boolean) source.readValue( boolean.class.getClassLoader() )).booleanValue();
        return value;
    }

    @Override
    public Object[] newArray( int size ) {
        return new EventFollowBean[size];
    }
}
