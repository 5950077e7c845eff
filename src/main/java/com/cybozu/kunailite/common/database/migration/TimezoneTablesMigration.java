/*
 * Upgrade step that, only for base.db, recreates two empty tables: one holds a timezone version
 * string and the other lists zone ids, indexed on col_zone_id for lookups.
 */
package com.cybozu.kunailite.common.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.cache.SchemaHelper;

final class TimezoneTablesMigration implements DbUpgradeStep {
    @Override
    public void upgrade(SchemaHelper helper, SQLiteDatabase db) {
        if (helper.getDatabaseName().equals("base.db")) {
            // Drops before creating so the script runs whether or not an earlier copy exists; any
            // rows already in either table are lost.
            helper.executeSqlScript(db,
                "DROP TABLE IF EXISTS tab_cb_timezone_version;"
                    + "CREATE TABLE tab_cb_timezone_version("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "col_zone_version VARCHAR(20));"
                    + "DROP TABLE IF EXISTS tab_cb_regions;"
                    + "CREATE TABLE tab_cb_regions ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "col_zone_id VARCHAR(70) );"
                    + "DROP INDEX IF EXISTS idx_base_region;"
                    + "CREATE INDEX idx_base_region ON tab_cb_regions(col_zone_id);"
            );
        }
    }
}
