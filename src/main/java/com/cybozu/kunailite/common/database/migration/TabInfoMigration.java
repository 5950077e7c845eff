/*
 * Upgrade step that, only for base.db, replaces tab_cb_tab_info with an empty table in which each
 * row holds a module id, an index and a home flag, all required.
 */
package com.cybozu.kunailite.common.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.cache.SchemaHelper;

final class TabInfoMigration implements DbUpgradeStep {
    @Override
    public void upgrade(SchemaHelper helper, SQLiteDatabase db) {
        // Any other database name makes this step a no-op.
        if (helper.getDatabaseName().equals("base.db")) {
            helper.executeSqlScript(db,
                "DROP TABLE IF EXISTS tab_cb_tab_info;"
                    + "CREATE TABLE tab_cb_tab_info ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "col_module_id VARCHAR(255) NOT NULL,"
                    + "col_index INTEGER NOT NULL,"
                    + "col_is_home INTEGER NOT NULL"
                    + ");"
            );
        }
    }
}
