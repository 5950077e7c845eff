/*
 * Keeps one shared ReferenceCountedDatabase per database key in a static map. getInstance turns
 * the app type into its key, builds the wrapper from that key's handler the first time the key is
 * asked for, and returns the cached one after that. clearAll empties the map, so the next call
 * builds a new wrapper.
 */
package com.cybozu.kunailite.common.database.cache;

import android.content.Context;

import com.cybozu.kunailite.common.constant.AppType;

import java.util.HashMap;

public final class DatabaseManager {
    private static final HashMap instances = new HashMap(AppType.values().length);

    public static synchronized ReferenceCountedDatabase getInstance(Context context, AppType appType) {
        AppType databaseKey = appType;
        // All Space sub-types share the Space database.
        if (appType == AppType.SPACE
                || appType == AppType.SPACE_DISCUSSION
                || appType == AppType.SPACE_TODO) {
            databaseKey = AppType.SPACE;
        }
        // Creation happens under the class lock, so two threads asking for the same key get one
        // instance. If the handler is null, nothing is stored and the method returns null.
        if (instances.get(databaseKey) == null) {
            if (appType.getHandler() != null) {
                // The cached wrapper outlives any one caller, so it is built with the process-wide
                // context rather than the caller's.
                context = context.getApplicationContext();
                instances.put(databaseKey,
                        new ReferenceCountedDatabase(context, databaseKey.getHandler()));
            }
        }
        return (ReferenceCountedDatabase) instances.get(databaseKey);
    }

    public static void clearAll() {
        instances.clear();
    }
}
