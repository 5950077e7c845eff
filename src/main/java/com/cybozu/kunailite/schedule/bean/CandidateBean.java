/*
 * Holds a label, a description and a CheckBoxBean array, and writes them into an Android Parcel.
 * CandidateBeanCreator, reached through CREATOR, reads the same three values back in the same
 * order, so the two must change together.
 */
package com.cybozu.kunailite.schedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cybozu.kunailite.common.bean.CheckBoxBean;

public class CandidateBean implements Parcelable {
    String label;

    String description;

    CheckBoxBean[] checkBoxes;

    public String getLabel() {
        return label;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( label );
        dest.writeString( description );
        // With a null array the Parcel writes only a marker, and the creator then leaves
        // checkBoxes null.
        dest.writeParcelableArray( checkBoxes, flags );
    }

    public void setLabel( String label ) {
        this.label = label;
    }

    public void setDescription( String description ) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public CheckBoxBean[] getCheckBoxes() {
        return checkBoxes;
    }

    public void setCheckBoxes( CheckBoxBean[] checkBoxes ) {
        // Stores a shallow copy, so later changes to the caller's array do not show here. A null
        // argument throws NullPointerException.
        this.checkBoxes = checkBoxes.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR = new CandidateBeanCreator();
}
