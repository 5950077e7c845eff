/*
 * For schedule.db only, rebuilds tab_cb_schedule_eventobservers. The drop that comes first
 * discards existing rows and keeps a rerun from failing on an existing table. Inserts need
 * col_event and col_member_order, because both are NOT NULL.
 */
package com.cybozu.kunailite.common.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.cache.SchemaHelper;

final class EventObserversTableStep
    implements DbUpgradeStep
{
    @Override
    public void upgrade(SchemaHelper schemahelper, SQLiteDatabase sqlitedatabase)
    {
        String s = schemahelper.getDatabaseName();
        if(s.equals("schedule.db"))
            schemahelper.executeSqlScript(sqlitedatabase, "DROP TABLE IF EXISTS tab_cb_schedule_eventobservers;CREATE TABLE tab_cb_schedule_eventobservers (  _id INTEGER PRIMARY KEY AUTOINCREMENT,  col_event INTEGER NOT NULL,  col_user VARCHAR(255),  col_group VARCHAR(255),  col_facility VARCHAR(255),  col_member_type INTEGER,  col_member_name VARCHAR(100),  col_member_order INTEGER NOT NULL);");
    }

    EventObserversTableStep()
    {
    }
}
