/*
 * Builds the creation script for mobileapp.db. It covers only the notification table and the
 * confirm-item table, each with one index, defined as in MailDbSchema and MessageDbSchema.
 * getCreateSql passes two SQL strings to ApiParameterWriter.concat and returns its result.
 */
package com.cybozu.kunailite.common.database.schema2;

import helper.ApiParameterWriter;
import com.cybozu.kunailite.common.database.schema.DatabaseSchema;

public class MobileAppDbSchema implements DatabaseSchema {
    @Override
    public String getName() {
        // Returns a fixed name, distinct from "mail.db" and "message.db".
        return "mobileapp.db";
    }

    /**
     * Within each string the order is drop table, create table, drop index, create index, so each
     * index is built only after its table exists. The empty literal at the start of the first
     * argument only begins the + chain and adds no text. The six NOT NULL notification columns
     * have no DEFAULT.
     */
    @Override
    public String getCreateSql() {
        // The first string holds the notification table with its index, and the second holds the
        // confirm-item table with its index. Each string ends with ';', so neither depends on the
        // other for a statement boundary. The SQL returned is the two joined by ApiParameterWriter.concat.
        return ApiParameterWriter.concat(""
                + "DROP TABLE IF EXISTS tab_cb_notifications;"
                + "CREATE TABLE tab_cb_notifications ("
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
                + "col_attached VARCHAR(100))"
                + "; "
                + "DROP INDEX IF EXISTS idx_notifications_item_master_id;"
                + "CREATE INDEX idx_notifications_item_master_id ON tab_cb_notifications(col_item_master_id);",
                "DROP TABLE IF EXISTS tab_cb_notification_confirmitems;"
                        + "CREATE TABLE tab_cb_notification_confirmitems ("
                        + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "col_item_master_id VARCHAR(255) NOT NULL,"
                        + "col_module_id VARCHAR(255) NOT NULL"
                        + ");"
                        + "DROP INDEX IF EXISTS idx_confirmitems_item_master_id;"
                        + "CREATE INDEX idx_confirmitems_item_master_id ON tab_cb_notification_confirmitems(col_item_master_id);");
    }
}
