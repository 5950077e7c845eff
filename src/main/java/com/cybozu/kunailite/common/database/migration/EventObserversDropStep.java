/*
 * For schedule.db only, matched exactly and with case, drops tab_cb_schedule_eventobservers. IF
 * EXISTS makes this a no-op when the table is already gone, and every other database is left
 * alone.
 */
package com.cybozu.kunailite.common.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.cache.SchemaHelper;

final class EventObserversDropStep
    implements DbUpgradeStep
{
    @Override
    public void upgrade(SchemaHelper schemahelper, SQLiteDatabase sqlitedatabase)
    {
        String s = schemahelper.getDatabaseName();
        if(s.equals("schedule.db"))
            schemahelper.executeSqlScript(sqlitedatabase, "DROP TABLE IF EXISTS tab_cb_schedule_eventobservers;");
    }

    EventObserversDropStep()
    {
    }
}
