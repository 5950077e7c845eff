/*
 * Rebuilds an EventsMemberBean by reading its ten strings in the order
 * EventsMemberBean.writeToParcel wrote them, leaving eventId and state null.
 */
package com.cybozu.kunailite.schedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class EventsMemberBeanCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel( Parcel source ) {
        EventsMemberBean value = new EventsMemberBean();
        // Each readString consumes the next string slot, so swapping two lines silently swaps
        // their values, for example email and name.
        value.code = source.readString();
        value.name = source.readString();
        value.memberId = source.readString();
        value.email = source.readString();
        value.department = source.readString();
        value.position = source.readString();
        value.mobile = source.readString();
        value.fax = source.readString();
        value.account = source.readString();
        value.note = source.readString();
        return value;
    }

    @Override
    public Object[] newArray( int size ) {
        return new EventsMemberBean[size];
    }
}
