/*
 * For schedule.db only, sets col_master_version to 0 on every tab_cb_schedule_events row whose
 * col_event_type is 2. All other rows and databases are left unchanged.
 */
package com.cybozu.kunailite.common.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.cache.SchemaHelper;

final class EventVersionResetStep
    implements DbUpgradeStep
{
    @Override
    public void upgrade(SchemaHelper schemahelper, SQLiteDatabase sqlitedatabase)
    {
        String s = schemahelper.getDatabaseName();
        if(s.equals("schedule.db"))
            schemahelper.executeSqlScript(sqlitedatabase, "UPDATE tab_cb_schedule_events SET col_master_version = 0 WHERE col_event_type = 2");
    }

    EventVersionResetStep()
    {
    }
}
