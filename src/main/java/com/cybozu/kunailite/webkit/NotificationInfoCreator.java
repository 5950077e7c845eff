/*
 * Rebuilds a NotificattionInfo from a parcel, reading title, body and url in the order
 * writeToParcel writes them; changing one order without the other swaps the fields.
 */
package com.cybozu.kunailite.webkit;

import android.os.Parcel;
import android.os.Parcelable;

final class NotificationInfoCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        NotificattionInfo info = new NotificattionInfo();
        info.title = source.readString();
        info.body = source.readString();
        info.url = source.readString();
        return info;
    }

    @Override
    public Object[] newArray(int size) {
        return new NotificattionInfo[size];
    }
}
