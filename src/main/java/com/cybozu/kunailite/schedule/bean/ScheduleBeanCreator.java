/*
 * Rebuilds a ScheduleBean from a Parcel through its two-argument constructor, passing null as the
 * second argument, and allocates ScheduleBean arrays of the requested size.
 */
package com.cybozu.kunailite.schedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class ScheduleBeanCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(final Parcel source) {
        return new ScheduleBean(source, null);
    }

    @Override
    public Object[] newArray(final int size) {
        return new ScheduleBean[size];
    }
}
