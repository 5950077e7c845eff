/*
 * Gives SchemaHelper a database file name and the script that creates that database.
 */
package com.cybozu.kunailite.common.database.schema;

public interface DatabaseSchema {
    String getCreateSql();

    String getName();
}
