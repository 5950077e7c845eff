/*
 * Default handler base: transform hands its arguments to FileUtils.buildPath with more placed
 * before relative, and handlers report enabled unless a subclass overrides isEnabled.
 */
package com.cybozu.kunailite.app;

import com.cybozu.kunailite.common.util.FileUtils;

public abstract class BaseAppHandler implements AppHandler {

    @Override
    public String transform(String from, String relative, String more) {
        return FileUtils.buildPath(from, more, relative);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
