/*
 * Rebuilds a CandidateBean from a Parcel by reading the label, the description and the check-box
 * array in the order CandidateBean.writeToParcel wrote them.
 */
package com.cybozu.kunailite.schedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybozu.kunailite.common.bean.CheckBoxBean;

final class CandidateBeanCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel( Parcel source ) {
        CandidateBean value = new CandidateBean();
        value.label = source.readString();
        value.description = source.readString();
        // readParcelableArray returns a Parcelable[], not a CheckBoxBean[], so each element is
        // cast into a new array of the same length. A null array leaves checkBoxes null.
        Parcelable[] array = source.readParcelableArray( CheckBoxBean[].class.getClassLoader() );
        if (array != null) {
            int length = array.length;
            CheckBoxBean[] cboxs = new CheckBoxBean[length];
            for (int i = 0; i < length; i++) cboxs[i] = (CheckBoxBean) array[i];
            value.checkBoxes = cboxs;
        }
        return value;
    }

    @Override
    public Object[] newArray( int size ) {
        return new CandidateBean[size];
    }
}
