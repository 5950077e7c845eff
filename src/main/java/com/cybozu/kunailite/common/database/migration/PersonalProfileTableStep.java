/*
 * For mail.db only, drops and recreates tab_cb_personal_profile_from. Any rows it held are
 * discarded, and the rebuilt table starts empty.
 */
package com.cybozu.kunailite.common.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.cache.SchemaHelper;

final class PersonalProfileTableStep
    implements DbUpgradeStep
{
    @Override
    public void upgrade(SchemaHelper schemahelper, SQLiteDatabase sqlitedatabase)
    {
        String s = schemahelper.getDatabaseName();
        if(s.equals("mail.db"))
            schemahelper.executeSqlScript(sqlitedatabase, "DROP TABLE IF EXISTS tab_cb_personal_profile_from;CREATE TABLE tab_cb_personal_profile_from (_id INTEGER PRIMARY KEY AUTOINCREMENT,col_from_account_id VARCHAR(255),col_from_name VARCHAR(255),col_from_order INTEGER );");
    }

    PersonalProfileTableStep()
    {
    }
}
