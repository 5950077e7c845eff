/*
 * Groups a title, completed and hidden flags, and a list of EventBean items, and passes them
 * through a Parcel. writeToParcel writes them in that order, and the package-private constructor
 * reads them back the same way, with each event going through EventBean.CREATOR.
 */
package com.cybozu.kunailite.schedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ScheduleBean implements Parcelable {
    private String title;

    private boolean completed;

    private boolean hidden;

    /**
     * Starts as an empty list so the Parcel constructor can fill it in place. setEvents may
     * replace it with any list, including null.
     */
    private List events = new ArrayList();

    public ScheduleBean() {
    }

    public String getTitle() {
        return title;
    }

    public List getEvents() {
        return events;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( title );
        dest.writeValue( completed );
        dest.writeValue( hidden );
        // writeTypedList calls each EventBean's writeToParcel, so only the fields EventBean
        // parcels survive the trip.
        dest.writeTypedList( events );
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public void setCompleted( boolean completed ) {
        this.completed = completed;
    }

    ScheduleBean( Parcel source, ScheduleBeanCreator creator ) {
        title = source.readString();
        completed = ((Boolean) source.readValue( boolean.class.getClassLoader() )).booleanValue();
        hidden = ((Boolean) source.readValue( boolean.class.getClassLoader() )).booleanValue();
        // readTypedList fills the existing list, which the field initializer has already created
        // before this constructor body runs.
        source.readTypedList( events, EventBean.CREATOR );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setEvents( List events ) {
        this.events = events;
    }

    public void setHidden( boolean hidden ) {
        this.hidden = hidden;
    }

    public static final Parcelable.Creator CREATOR = new ScheduleBeanCreator();
}
