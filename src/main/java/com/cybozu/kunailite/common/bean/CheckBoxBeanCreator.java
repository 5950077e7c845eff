/*
 * Rebuilds a CheckBoxBean from a Parcel by reading its fields in a fixed order: two strings, an
 * int, three Boolean values, an int, a Boolean, then four strings. That order must match the order
 * in which the parcel was written, or each later field is read from the wrong place.
 */
package com.cybozu.kunailite.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class CheckBoxBeanCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel paramParcel) {
        Object localObject = new CheckBoxBean();
        ((CheckBoxBean) localObject).key = paramParcel.readString();
        ((CheckBoxBean) localObject).value = paramParcel.readString();
        ((CheckBoxBean) localObject).position = paramParcel.readInt();
        ((CheckBoxBean) localObject).checked = (Boolean) paramParcel.readValue(Boolean.TYPE.getClassLoader());
        ((CheckBoxBean) localObject).visible = (Boolean) paramParcel.readValue(Boolean.TYPE.getClassLoader());
        ((CheckBoxBean) localObject).enabled = (Boolean) paramParcel.readValue(Boolean.TYPE.getClassLoader());
        ((CheckBoxBean) localObject).groupId = paramParcel.readInt();
        ((CheckBoxBean) localObject).selectedOnce = (Boolean) paramParcel.readValue(Boolean.TYPE.getClassLoader());
        ((CheckBoxBean) localObject).extraA = paramParcel.readString();
        ((CheckBoxBean) localObject).extraB = paramParcel.readString();
        ((CheckBoxBean) localObject).code = paramParcel.readString();
        ((CheckBoxBean) localObject).state = paramParcel.readString();
        return localObject;
    }

    @Override
    public Object[] newArray(int paramInt) {
        // Returns an array of the requested length whose slots all start as null.
        return new CheckBoxBean[paramInt];
    }

}
