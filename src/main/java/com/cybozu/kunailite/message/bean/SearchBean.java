/*
 * Parcelable set of message search criteria: six strings (keyword, author, date range, folder and
 * sort order) and six boolean filters. writeToParcel writes the strings and then the booleans in a
 * fixed order. SearchBeanCreator reads them back in that same order into the package-private
 * fields, and CREATOR exposes that creator to Android's parcel handling.
 */
package com.cybozu.kunailite.message.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchBean implements Parcelable {

    // Package-private so that SearchBeanCreator can fill them from a Parcel
    String keyword,author,dateFrom,dateTo,folder,sortOrder;
    boolean hasAttach,unreadOnly,flagged,replied,forwarded,starred;

    public boolean isStarred()
    {
        return this.starred;
    }
    public boolean isReplied()
    {
        return this.replied;
    }
    public boolean isHasAttach()
    {
        return this.hasAttach;
    }
    public boolean isUnreadOnly()
    {
        return this.unreadOnly;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // The write order here must match the read order in SearchBeanCreator field for field, or
        // values would load into the wrong fields.
        parcel.writeString(keyword);
        parcel.writeString(author);
        parcel.writeString(dateFrom);
        parcel.writeString(dateTo);
        parcel.writeString(folder);
        parcel.writeString(sortOrder);
        // writeValue boxes each boolean into a Boolean, so the reader must cast the result of
        // readValue back to Boolean.
        parcel.writeValue(hasAttach);
        parcel.writeValue(unreadOnly);
        parcel.writeValue(flagged);
        parcel.writeValue(replied);
        parcel.writeValue(forwarded);
        parcel.writeValue(starred);
    }
    public void setKeyword(String s)
    {
        keyword = s;
    }
    public String getDateTo()
    {
        return dateTo;
    }
    
    @Override
    public int describeContents()
    {
        // Returning 0 means the contents hold no file descriptors.
        return 0;
    }

    public String getKeyword()
    {
        return keyword;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setUnreadOnly(boolean flag)
    {
        unreadOnly = flag;
    }

    public boolean isFlagged()
    {
        return flagged;
    }

    public String getDateFrom()
    {
        return dateFrom;
    }

    public void setSortOrder(String s)
    {
        sortOrder = s;
    }

    public void setFolder(String s)
    {
        folder = s;
    }

    public void setAuthor(String s)
    {
        author = s;
    }

    public boolean isForwarded()
    {
        return forwarded;
    }

    public void setForwarded(boolean flag)
    {
        forwarded = flag;
    }

    public void setFlagged(boolean flag)
    {
        flagged = flag;
    }

    public void setStarred(boolean flag)
    {
        starred = flag;
    }

    public void setReplied(boolean flag)
    {
        replied = flag;
    }

    /**
     * CREATOR uses the raw Creator type, so createFromParcel returns Object and callers must cast
     * it to SearchBean.
     */
    public static final android.os.Parcelable.Creator CREATOR = new SearchBeanCreator();


}
