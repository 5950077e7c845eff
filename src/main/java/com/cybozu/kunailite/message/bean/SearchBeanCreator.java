/*
 * Rebuilds a SearchBean from a Parcel by reading the six strings and then the six booleans in the
 * same order SearchBean.writeToParcel wrote them. It also creates empty SearchBean arrays.
 */
package com.cybozu.kunailite.message.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class SearchBeanCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        SearchBean searchbean = new SearchBean();
        // readString returns null for a string that was written as null, so unset criteria come
        // back as null.
        searchbean.keyword = parcel.readString();
        searchbean.author = parcel.readString();
        searchbean.dateFrom = parcel.readString();
        searchbean.dateTo = parcel.readString();
        searchbean.folder = parcel.readString();
        searchbean.sortOrder = parcel.readString();
        // Each value is unboxed from a Boolean, which depends on writeToParcel having written a
        // non-null Boolean in this slot.
        searchbean.hasAttach = ((Boolean)parcel.readValue(Boolean.TYPE.getClassLoader())).booleanValue();
        searchbean.unreadOnly = ((Boolean)parcel.readValue(Boolean.TYPE.getClassLoader())).booleanValue();
        searchbean.flagged = ((Boolean)parcel.readValue(Boolean.TYPE.getClassLoader())).booleanValue();
        searchbean.replied = ((Boolean)parcel.readValue(Boolean.TYPE.getClassLoader())).booleanValue();
        searchbean.forwarded = ((Boolean)parcel.readValue(Boolean.TYPE.getClassLoader())).booleanValue();
        searchbean.starred = ((Boolean)parcel.readValue(Boolean.TYPE.getClassLoader())).booleanValue();
        return searchbean;
    }

    @Override
    public Object[] newArray(int size)
    {
        // Every slot in the new array starts as null.
        return new SearchBean[size];
    }

}
