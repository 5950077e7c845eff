/*
 * Gives the mail app its handler name and its database. getName returns a fixed path segment, and
 * getStore fetches the reference-counted database for the mail app type from DatabaseManager,
 * using the context stored at construction.
 */
package com.cybozu.kunailite.mail.attachment;

import android.content.Context;

import com.cybozu.kunailite.app.BaseAppHandler;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;

class MailCacheStorage extends BaseAppHandler {

    final Context context;

    MailCacheStorage(MailFileDownloader appFactory, Context context) {
        this.context = context;
    }

    @Override public String getName() {
        return "/mail/";
    }

    @Override public ReferenceCountedDatabase getStore() {
        // Fetched from DatabaseManager on every call rather than kept in a field.
        ReferenceCountedDatabase db = DatabaseManager.getInstance(context, AppType.MAIL);
        return db;
    }

}
