/*
 * Applies one schema change chosen by exact, case-sensitive database name. base.db gets a rebuilt
 * tab_cb_file_downloads, indexed on col_master_id, and a rebuilt tab_cb_holidays. message.db,
 * schedule.db and workflow.db each gain col_module_id on tab_cb_notification_confirmitems, with
 * their own AppType prefix as the default. The names differ, so at most one branch runs per call.
 */
package com.cybozu.kunailite.common.database.migration;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.cache.SchemaHelper;

final class FileDownloadsTableStep
    implements DbUpgradeStep
{
    @Override
    public void upgrade(SchemaHelper schemahelper, SQLiteDatabase sqlitedatabase)
    {
        // Logs the database name at verbose level on every call, before any branch is chosen.
        Log.v("toNextVerion", schemahelper.getDatabaseName());
        if(schemahelper.getDatabaseName().equals("base.db"))
        {
            // Both base scripts drop before they create, so existing download and holiday rows are
            // discarded. Each script goes through its own executeSqlScript call.
            schemahelper.executeSqlScript(sqlitedatabase, "DROP TABLE IF EXISTS tab_cb_file_downloads;CREATE TABLE tab_cb_file_downloads (_id INTEGER PRIMARY KEY  NOT NULL , col_application_type INTEGER , col_master_id VARCHAR(255) NOT NULL , col_status INTEGER NOT NULL , col_register_datetime INTEGER NOT NULL , col_downloaded_filepath VARCHAR(255), col_filename VARCHAR(255), col_filesize INTEGER, col_error_message TEXT, col_mime_type VARCHAR(255), col_downloaded_datetime INTEGER);DROP INDEX IF EXISTS idx_file_downloads_master_id;CREATE INDEX idx_file_downloads_master_id ON tab_cb_file_downloads(col_master_id);");
            schemahelper.executeSqlScript(sqlitedatabase, "DROP TABLE IF EXISTS tab_cb_holidays;CREATE TABLE tab_cb_holidays (_id INTEGER PRIMARY KEY AUTOINCREMENT,col_date INTEGER NOT NULL,col_content VARCHAR(100) NOT NULL, col_type INTEGER NOT NULL);");
        }
        // SQLite needs a non-null default to add a NOT NULL column, so the prefix fills
        // col_module_id on every existing row; in message.db, for example, that is the MESSAGE
        // prefix.
        if(schemahelper.getDatabaseName().equals("message.db"))
            schemahelper.executeSqlScript(sqlitedatabase, (new StringBuilder("ALTER TABLE tab_cb_notification_confirmitems ADD COLUMN col_module_id VARCHAR(255) NOT NULL DEFAULT '")).append(AppType.MESSAGE.getPrefix()).append("';").toString());
        if(schemahelper.getDatabaseName().equals("schedule.db"))
            schemahelper.executeSqlScript(sqlitedatabase, (new StringBuilder("ALTER TABLE tab_cb_notification_confirmitems ADD COLUMN col_module_id VARCHAR(255) NOT NULL DEFAULT '")).append(AppType.SCHEDULE.getPrefix()).append("';").toString());
        if(schemahelper.getDatabaseName().equals("workflow.db"))
            schemahelper.executeSqlScript(sqlitedatabase, (new StringBuilder("ALTER TABLE tab_cb_notification_confirmitems ADD COLUMN col_module_id VARCHAR(255) NOT NULL DEFAULT '")).append(AppType.WORKFLOW.getPrefix()).append("';").toString());
    }

    FileDownloadsTableStep()
    {
    }
}
