/*
 * Parcelable holder for a title, body and URL passed between components. show deletes the stored
 * record matching all three values and then refreshes the status bar notification.
 */
package com.cybozu.kunailite.webkit;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.h;

import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.NotificationHelper;

public final class NotificattionInfo implements Parcelable {
    String title;
    String url;
    String body;

    /**
     * Android requires this static field named CREATOR to rebuild the object from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new NotificationInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order title, body, url must match the reads in NotificationInfoCreator.
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(url);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void show(Activity activity) {
        // h.e is applied to title and body; when either returns true, nothing is deleted or
        // refreshed.
        if (h.e(title) || h.e(body)) {
            return;
        }

        try {
            new RecordSyncRepository(activity).deleteItem(title, body, url);
            NotificationHelper.updateStatusBarNotification(activity);
        } catch (KunaiException e) {
            Logger.warning(e);
        }
    }
}
