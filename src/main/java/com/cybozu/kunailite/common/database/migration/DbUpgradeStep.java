package com.cybozu.kunailite.common.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.cache.SchemaHelper;

// Migrates the schema of one of the app's databases when the app is upgraded.
public interface DbUpgradeStep {
    /**
     * Each implementation checks getDatabaseName() and does nothing for databases it does not
     * migrate.
     */
    void upgrade(SchemaHelper schema, SQLiteDatabase db);
}
