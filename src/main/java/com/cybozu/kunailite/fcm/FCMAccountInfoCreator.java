/*
 * Parcelable creator that rebuilds an FCMAccountInfo from a parcel and allocates typed arrays of
 * it.
 */
package com.cybozu.kunailite.fcm;

import android.os.Parcel;
import android.os.Parcelable;

final class FCMAccountInfoCreator implements Parcelable.Creator {
    FCMAccountInfoCreator() {
    }

    /**
     * Delegates to the FCMAccountInfo Parcel constructor.
     */
    @Override
    public Object createFromParcel(Parcel parcel) {
        return new FCMAccountInfo(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return new FCMAccountInfo[i];
    }
}
