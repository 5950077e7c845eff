/*
 * Builds the SQL script for the space database, which holds only the notifications table and the
 * confirmed-notification table, each with an index on its item master ID. getName gives the
 * database name and getCreateSql the script.
 */
package com.cybozu.kunailite.common.database.schema2;

import com.cybozu.kunailite.common.database.schema.DatabaseSchema;
import helper.ApiParameterWriter;

public class SpaceDbSchema implements DatabaseSchema {

    @Override
    public String getName() {
        return "space.db";
    }

    @Override
    public String getCreateSql() {
        // The script is whatever ApiParameterWriter.concat returns for two strings. The first
        // drops and recreates the notifications table and its index, the second the confirm-items
        // table and its index. Each string ends in a semicolon, so placed end to end they stay
        // separate statements. Running the script on an existing database drops the rows of both
        // tables.
        return ApiParameterWriter.concat(
                /**
                 * スペースのお知らせテーブル作成SQL
                 */
                "DROP TABLE IF EXISTS tab_cb_notifications;" //
                        + "CREATE TABLE tab_cb_notifications (" //
                        + "  _id INTEGER PRIMARY KEY AUTOINCREMENT," //
                        + "  col_item_master_id VARCHAR(255) NOT NULL," //
                        + "  col_module_id VARCHAR(255) NOT NULL," //
                        + "col_module_id_parent VARCHAR(255) NOT NULL," //
                        + "col_is_confirmed" + " INTEGER NOT NULL," + //
                        "  col_confirmed_datetime INTEGER," //
                        + "  col_type INTEGER NOT NULL," //
                        + "  col_subject VARCHAR(100)," //
                        + "  col_content VARCHAR(255)," //
                        + "  col_sender_name VARCHAR(100)," //
                        + "  col_received_datetime INTEGER," //
                        + "  col_master_version INTEGER NOT NULL," //
                        + "col_subject_url VARCHAR(255)," //
                        + "col_abstract_url VARCHAR(255)," //
                        + "col_sender_url VARCHAR(255)," //
                        + "col_sender_id INTEGER," //
                        + "col_attached VARCHAR(100)" //
                        + "); " + //

                        /**
                         * スペースのお知らせテーブルのマスターIDにインデックスを作成するSQL
                         */
                        "DROP INDEX IF EXISTS idx_notifications_item_master_id;"
                        + "CREATE INDEX idx_notifications_item_master_id ON tab_cb_notifications(col_item_master_id);",
                /**
                 * スペースの確認済みお知らせテーブル作成SQL
                 */
                "DROP TABLE IF EXISTS tab_cb_notification_confirmitems;" //
                        + "CREATE TABLE tab_cb_notification_confirmitems (" //
                        + "  _id INTEGER PRIMARY KEY AUTOINCREMENT," //
                        + "col_item_master_id VARCHAR(255) NOT NULL," //
                        + "col_module_id VARCHAR(255) NOT NULL" //
                        + ");" //

        /**
         * スペース確認済みお知らせテーブルのマスターIDにインデックスを作成するSQL
         */
        + "DROP INDEX IF EXISTS idx_confirmitems_item_master_id;"
                + "CREATE INDEX idx_confirmitems_item_master_id ON tab_cb_notification_confirmitems(col_item_master_id);");
    }
}
