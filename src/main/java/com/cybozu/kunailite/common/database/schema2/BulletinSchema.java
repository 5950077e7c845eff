/*
 * Names bulletin.db and supplies a script that creates a notifications table and a second table of
 * item master id and module id pairs, each indexed on col_item_master_id.
 */
package com.cybozu.kunailite.common.database.schema2;

import com.cybozu.kunailite.common.database.schema.DatabaseSchema;

public class BulletinSchema implements DatabaseSchema {
    @Override
    public String getName() {
        // This file name is the only difference from CustomAppSchema, so the two keep the same
        // tables in separate databases.
        return "bulletin.db";
    }

    @Override
    public String getCreateSql() {
        // SQLite has no boolean or date type, which is why flags and datetimes are INTEGER
        // columns. SQLite also does not enforce VARCHAR sizes, so a 300-character col_subject is
        // stored whole. The nullable columns, such as col_confirmed_datetime, may be left out on
        // insert.
        return "DROP TABLE IF EXISTS tab_cb_notifications;" + "CREATE TABLE tab_cb_notifications ("
                        + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "  col_item_master_id VARCHAR(255) NOT NULL,"
                        + "  col_module_id VARCHAR(255) NOT NULL,"
                        + "col_module_id_parent VARCHAR(255) NOT NULL,"
                        + "col_is_confirmed INTEGER NOT NULL,"
                        + "  col_confirmed_datetime INTEGER,"
                        + "  col_type INTEGER NOT NULL,"
                        + "  col_subject VARCHAR(100),"
                        + "  col_content VARCHAR(255),"
                        + "  col_sender_name VARCHAR(100),"
                        + "  col_received_datetime INTEGER,"
                        + "  col_master_version INTEGER NOT NULL,"
                        + "col_subject_url VARCHAR(255),"
                        + "col_abstract_url VARCHAR(255),"
                        + "col_sender_url VARCHAR(255),"
                        + "col_sender_id INTEGER,"
                        + "col_attached VARCHAR(100)"
                        + "); DROP INDEX IF EXISTS idx_notifications_item_master_id;"
                        + "CREATE INDEX idx_notifications_item_master_id ON tab_cb_notifications(col_item_master_id);"
                + "DROP TABLE IF EXISTS tab_cb_notification_confirmitems;"
                + "CREATE TABLE tab_cb_notification_confirmitems ("
                        + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "col_item_master_id VARCHAR(255) NOT NULL,"
                        + "col_module_id VARCHAR(255) NOT NULL"
                        + ");"
                + "DROP INDEX IF EXISTS idx_confirmitems_item_master_id;"
                + "CREATE INDEX idx_confirmitems_item_master_id ON tab_cb_notification_confirmitems(col_item_master_id);";
    }
}
