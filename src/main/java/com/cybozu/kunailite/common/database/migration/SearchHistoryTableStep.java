/*
 * schedule.db gets a rebuilt tab_cb_schedule_searchhistory, where inserting an existing
 * col_history_ids value fails because of UNIQUE. base.db gains col_networkstatus on
 * tab_cb_sync_histories.
 */
package com.cybozu.kunailite.common.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.cache.SchemaHelper;

final class SearchHistoryTableStep
    implements DbUpgradeStep
{
    @Override
    public void upgrade(SchemaHelper schemahelper, SQLiteDatabase sqlitedatabase)
    {
        String s = schemahelper.getDatabaseName();
        if(s.equals("schedule.db"))
            schemahelper.executeSqlScript(sqlitedatabase, "DROP TABLE IF EXISTS tab_cb_schedule_searchhistory;CREATE TABLE tab_cb_schedule_searchhistory ( _id INTEGER PRIMARY KEY AUTOINCREMENT, col_history_ids TEXT NOT NULL UNIQUE);");
        // The column's default of -1 is what existing sync history rows read after this change.
        if(s.equals("base.db"))
            schemahelper.executeSqlScript(sqlitedatabase, "ALTER TABLE tab_cb_sync_histories ADD col_networkstatus INTEGER DEFAULT -1");
    }

    SearchHistoryTableStep()
    {
    }
}
