/*
 * Names address.db and supplies its creation script. The script makes two tables with the same
 * columns (master id, version, record id, modified version) and a third holding a group record id
 * and a group type, each indexed on its lookup column.
 */
package com.cybozu.kunailite.common.database.schema2;

import com.cybozu.kunailite.common.database.schema.DatabaseSchema;

public final class AddressSchema implements DatabaseSchema {
    @Override
    public String getName() {
        // SchemaHelper uses this as the database file name, so this schema lives in its own file
        // with its own stored version.
        return "address.db";
    }

    @Override
    public String getCreateSql() {
        // Each statement ends with ';' because SchemaHelper.executeSqlScript splits the script
        // there. Every table and index is dropped first, so running the script on an existing file
        // rebuilds it empty instead of failing because the object already exists. With
        // AUTOINCREMENT on _id, SQLite never reuses a row id, even after rows are deleted.
        return "DROP TABLE IF EXISTS tab_cb_address_map; "
                + "CREATE TABLE tab_cb_address_map ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "col_master_id VARCHAR(255) NOT NULL,"
                + "col_version INTEGER NOT NULL,"
                + "col_record_id INTEGER NOT NULL,"
                + "col_modified_version INTEGER NOT NULL);"
                + "DROP INDEX IF EXISTS idx_col_address_master_id;"
                + "CREATE INDEX idx_col_address_master_id "
                + "ON tab_cb_address_map(col_master_id);"
                + "DROP INDEX IF EXISTS idx_col_record_id;"
                + "CREATE INDEX idx_col_record_id "
                + "ON tab_cb_address_map(col_record_id);"
                + "DROP TABLE IF EXISTS tab_cb_user_map; "
                + "CREATE TABLE tab_cb_user_map ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "col_master_id VARCHAR(255) NOT NULL,"
                + "col_version INTEGER NOT NULL,"
                + "col_record_id INTEGER NOT NULL,"
                + "col_modified_version INTEGER NOT NULL);"
                + "DROP INDEX IF EXISTS idx_col_col_user_master_id;"
                + "CREATE INDEX idx_col_col_user_master_id "
                + "ON tab_cb_user_map(col_master_id);"
                + "DROP INDEX IF EXISTS idx_col_record_id;"
                + "CREATE INDEX idx_col_record_id "
                + "ON tab_cb_user_map(col_record_id);"
                + "DROP TABLE IF EXISTS tab_cb_group_map; "
                + "CREATE TABLE tab_cb_group_map ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "col_group_record_id INTEGER NOT NULL,"
                + "col_group_type INTEGER NOT NULL);"
                + "DROP INDEX IF EXISTS idx_col_col_user_master_id;"
                + "CREATE INDEX idx_col_group_record_id "
                + "ON tab_cb_group_map(col_group_record_id);";
    }
}
