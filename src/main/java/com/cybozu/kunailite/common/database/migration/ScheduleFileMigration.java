/*
 * Upgrade step that acts only on the database named schedule.db and leaves every other database
 * untouched. It rebuilds the schedule attachment table and the file download table from scratch,
 * each with its indexes. It then sets the stored master version to zero for schedule events whose
 * event type is 1 or 4.
 */
package com.cybozu.kunailite.common.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.cache.SchemaHelper;

final class ScheduleFileMigration implements DbUpgradeStep {
    @Override
    public void upgrade(SchemaHelper helper, SQLiteDatabase db) {
        String dbName = helper.getDatabaseName();

        if (dbName.equals("schedule.db")) {
            // Each DROP ... IF EXISTS lets the script run whether or not the table or index
            // already exists, but any rows already stored are discarded rather than kept.
            helper.executeSqlScript(db,
                "DROP TABLE IF EXISTS tab_cb_schedule_file;"
                    + "CREATE TABLE tab_cb_schedule_file("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "col_schedule_master_id VARCHAR(255) NOT NULL,"
                    + "col_name VARCHAR(100),"
                    + "col_size INTEGER,"
                    + "col_mime_type VARCHAR(100),"
                    + "col_master_id VARCHAR(255) NOT NULL"
                    + ");"
                    + "DROP INDEX IF EXISTS idx_schedule_file_master_id;"
                    + "CREATE INDEX idx_schedule_file_master_id ON tab_cb_schedule_file(col_master_id);"
                    + "DROP INDEX IF EXISTS idx_schedule_file_parent_master_id;"
                    + "CREATE INDEX idx_schedule_file_parent_master_id ON tab_cb_schedule_file(col_schedule_master_id);"
            );

            // Recreated with the same drop-then-create pattern, so download records present before
            // the upgrade do not survive it.
            helper.executeSqlScript(db,
                "DROP TABLE IF EXISTS tab_cb_file_downloads;"
                    + "CREATE TABLE tab_cb_file_downloads ("
                    + "_id INTEGER PRIMARY KEY  NOT NULL ,"
                    + " col_application_type INTEGER ,"
                    + " col_master_id VARCHAR(255) NOT NULL ,"
                    + " col_status INTEGER NOT NULL ,"
                    + " col_register_datetime INTEGER NOT NULL ,"
                    + " col_downloaded_filepath VARCHAR(255), col_filename VARCHAR(255), col_filesize INTEGER,"
                    + " col_error_message TEXT, col_mime_type VARCHAR(255), col_downloaded_datetime INTEGER);"
                    + "DROP INDEX IF EXISTS idx_file_downloads_master_id;"
                    + "CREATE INDEX idx_file_downloads_master_id ON tab_cb_file_downloads(col_master_id);"
            );

            // Runs after both tables exist; only rows of event types 1 and 4 change, and all other
            // rows keep their col_master_version.
            helper.executeSqlScript(db, "UPDATE tab_cb_schedule_events SET col_master_version = 0 WHERE col_event_type = 1 OR col_event_type = 4");
        }
    }
}
