package com.cybozu.kunailite.common.upgrade;

import android.content.Context;

// Migrates stored settings when the app is upgraded.
public interface UpgradeStep {
    /**
     * Runs one version's migration; implementations read and write stored preferences through the
     * given context.
     */
    void upgrade(Context context);
}
