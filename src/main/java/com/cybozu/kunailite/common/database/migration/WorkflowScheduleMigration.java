/*
 * Upgrade step that does separate work for two databases, chosen by name. In workflow.db it
 * recreates the send-back step table. In schedule.db it adds a facility purpose column to events,
 * recreates the facility profile table with an index on its master id, and conditionally zeroes
 * event master versions. Other databases are left alone.
 */
package com.cybozu.kunailite.common.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.cache.SchemaHelper;
import com.cybozu.kunailite.launcher.LaunchHelper;

final class WorkflowScheduleMigration implements DbUpgradeStep {
    @Override
    public void upgrade(SchemaHelper helper, SQLiteDatabase db) {
        String dbName = helper.getDatabaseName();

        if (dbName.equals("workflow.db")) {
            helper.executeSqlScript(db,
                "DROP TABLE IF EXISTS tab_cb_workflow_sendbacksteps;"
                    + "CREATE TABLE tab_cb_workflow_sendbacksteps("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "col_petition_id VARCHAR(100) NOT NULL,"
                    + "col_step_id VARCHAR(255) NOT NULL "
                    + ");"
            );
        }

        if (dbName.equals("schedule.db")) {
            // Unlike the drop-and-create scripts, this ALTER has no existence guard, so SQLite
            // rejects it if the column is already present; the step expects to meet each database
            // only once.
            helper.executeSqlScript(db, "ALTER TABLE tab_cb_schedule_events ADD COLUMN col_facility_using_purpose VARCHAR(255)");

            helper.executeSqlScript(db,
                "DROP TABLE IF EXISTS tab_cb_facility_profile;"
                    + "CREATE TABLE tab_cb_facility_profile ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "col_master_id VARCHAR(255),"
                    + "col_master_version INTEGER,"
                    + "col_approval_required INTEGER DEFAULT 0);"
                    + "DROP INDEX IF EXISTS idx_facility_use_purpose;"
                    + "CREATE INDEX idx_facility_use_purpose ON tab_cb_facility_profile(col_master_id);"
            );

            if (LaunchHelper.isGaroonApiAtLeast150(helper.getContext())) {
                helper.executeSqlScript(db, "UPDATE tab_cb_schedule_events SET col_master_version = 0 WHERE col_event_type = 1");
            }
        }
    }
}
