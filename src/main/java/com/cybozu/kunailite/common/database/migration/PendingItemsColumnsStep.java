/*
 * For base.db, message.db, schedule.db and workflow.db, adds three nullable columns to
 * tab_cb_pending_pendingitems. SQLite rejects adding a column name that already exists, so this
 * script expects a table without these columns.
 */
package com.cybozu.kunailite.common.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.cache.SchemaHelper;

final class PendingItemsColumnsStep
    implements DbUpgradeStep
{
    @Override
    public void upgrade(SchemaHelper schemahelper, SQLiteDatabase sqlitedatabase)
    {
        String s = schemahelper.getDatabaseName();
        if(s.equals("base.db") || s.equals("message.db") || s.equals("schedule.db") || s.equals("workflow.db"))
            schemahelper.executeSqlScript(sqlitedatabase, "ALTER TABLE tab_cb_pending_pendingitems ADD col_account_id VARCHAR(255);ALTER TABLE tab_cb_pending_pendingitems ADD col_savedraft_type VARCHAR(255);ALTER TABLE tab_cb_pending_pendingitems ADD col_operate_type INTEGER;");
    }

    PendingItemsColumnsStep()
    {
    }
}
