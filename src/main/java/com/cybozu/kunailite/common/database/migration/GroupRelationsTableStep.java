/*
 * For base.db only, rebuilds tab_cb_facilitiesmygrouprelations and tab_cb_applications_index
 * through two separate executeSqlScript calls. The second script matches the one
 * ApplicationTablesStep runs.
 */
package com.cybozu.kunailite.common.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.cache.SchemaHelper;

final class GroupRelationsTableStep
    implements DbUpgradeStep
{
    @Override
    public void upgrade(SchemaHelper schemahelper, SQLiteDatabase sqlitedatabase)
    {
        String s = schemahelper.getDatabaseName();
        if(s.equals("base.db"))
        {
            schemahelper.executeSqlScript(sqlitedatabase, "DROP TABLE IF EXISTS tab_cb_facilitiesmygrouprelations;CREATE TABLE tab_cb_facilitiesmygrouprelations (_id INTEGER PRIMARY KEY AUTOINCREMENT,col_group_master_id VARCHAR(255) NOT NULL,col_facility_master_id VARCHAR(255) NOT NULL);");
            // Both steps drop this table before creating it, so whichever runs last leaves it
            // empty.
            schemahelper.executeSqlScript(sqlitedatabase, "DROP TABLE IF EXISTS tab_cb_applications_index;CREATE TABLE tab_cb_applications_index (_id INTEGER PRIMARY KEY AUTOINCREMENT,col_module_id VARCHAR(255) NOT NULL,col_index INTEGER NOT NULL,col_type INTEGER NOT NULL);DROP INDEX IF EXISTS idx_applications_index;CREATE INDEX idx_index_col_module_id ON tab_cb_applications_index(col_module_id);");
        }
    }

    GroupRelationsTableStep()
    {
    }
}
