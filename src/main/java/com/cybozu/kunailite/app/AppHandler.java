package com.cybozu.kunailite.app;

import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;

public interface AppHandler {

    String transform(String from, String relative, String more);

    /**
     * Indicates whether this handler is enabled.
     * @return true if this handler is enabled.
     */
    boolean isEnabled();

    /**
     * Returns the name of the app.
     * @return the name of the app.
     */
    String getName();

    /**
     * Returns the local store of this handler.
     */
    ReferenceCountedDatabase getStore();
}
