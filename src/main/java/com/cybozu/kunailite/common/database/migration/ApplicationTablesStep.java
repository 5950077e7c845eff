/*
 * Applies one schema upgrade to whichever app database the helper names, choosing the work by that
 * name without regard to case. For base.db it runs two steps in order. First it drops and
 * recreates the four application tables and their indexes through SchemaHelper.executeSqlScript.
 * Then it reads tab_cb_applications and inserts one tab_cb_applications_setting row for each row
 * found. For the seven feature databases it adds col_module_id_parent to tab_cb_notifications,
 * plus an error column on mail.db. Any other name leaves the database untouched.
 */
package com.cybozu.kunailite.common.database.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.cache.SchemaHelper;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

final class ApplicationTablesStep
    implements DbUpgradeStep
{
    @Override
    public void upgrade(SchemaHelper schemahelper, SQLiteDatabase sqlitedatabase)
    {
        String s = schemahelper.getDatabaseName();
        if(s.equalsIgnoreCase("base.db"))
        {
            // Every table is dropped before it is created, so a rerun rebuilds the tables empty
            // instead of failing on existing ones. The script must come before the loop below,
            // because that loop fills the freshly created setting table.
            schemahelper.executeSqlScript(sqlitedatabase, "DROP TABLE IF EXISTS tab_cb_applications_info;CREATE TABLE tab_cb_applications_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,col_module_id VARCHAR(255),col_module_name VARCHAR(255),col_browser_type INTEGER,col_url VARCHAR(255),col_notification_support INTEGER,col_available_feature VARCHAR(255) );DROP INDEX IF EXISTS idx_info_module_id;CREATE INDEX idx_info_module_id ON tab_cb_applications_info(col_module_id);DROP TABLE IF EXISTS tab_cb_applications_icon_info;CREATE TABLE tab_cb_applications_icon_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,col_module_id VARCHAR(255),col_icon_path VARCHAR(255),col_icon_type INTEGER );DROP INDEX IF EXISTS idx_icon_type;CREATE INDEX idx_icon_type ON tab_cb_applications_icon_info(col_icon_type);DROP INDEX IF EXISTS idx_icon_info_module_id;CREATE INDEX idx_icon_info_module_id ON tab_cb_applications_icon_info(col_module_id);DROP TABLE IF EXISTS tab_cb_applications_setting;CREATE TABLE tab_cb_applications_setting (_id INTEGER PRIMARY KEY AUTOINCREMENT,col_module_id VARCHAR(255),col_on_off INTEGER );DROP INDEX IF EXISTS idx_setting_module_id;CREATE INDEX idx_setting_module_id ON tab_cb_applications_setting(col_module_id);DROP TABLE IF EXISTS tab_cb_applications_index;CREATE TABLE tab_cb_applications_index (_id INTEGER PRIMARY KEY AUTOINCREMENT,col_module_id VARCHAR(255) NOT NULL,col_index INTEGER NOT NULL,col_type INTEGER NOT NULL);DROP INDEX IF EXISTS idx_applications_index;CREATE INDEX idx_index_col_module_id ON tab_cb_applications_index(col_module_id);");
            Cursor cursor = null;
            try
            {
                // Only column 0, col_type, is read below, and each of its values becomes a setting
                // row's col_module_id.
                cursor = sqlitedatabase.query("tab_cb_applications", new String[] {
    "col_type", "col_status"
}, null, null, null, null, null);
                // Each source row yields one insert with col_on_off 1, so an empty source table
                // leaves the setting table empty.
                while(cursor.moveToNext())
                {
                    ContentValues contentvalues = new ContentValues();
                    contentvalues.put("col_module_id", cursor.getString(0));
                    contentvalues.put("col_on_off", Integer.valueOf(1));
                    sqlitedatabase.insert("tab_cb_applications_setting", null, contentvalues);
                }

            }
            finally
            {
                // Runs even when query or an insert throws, and cursor is still null if query
                // itself failed.
                KunaiCommonUtil.closeCursor(cursor);
            }
        } else
        if(s.equalsIgnoreCase("bulletin.db") || s.equalsIgnoreCase("customapp.db") || s.equalsIgnoreCase("mail.db") || s.equalsIgnoreCase("message.db") || s.equalsIgnoreCase("schedule.db") || s.equalsIgnoreCase("space.db") || s.equalsIgnoreCase("workflow.db"))
        {
            // The outer condition limits s to seven names, so the final else is reached only for
            // workflow.db.
            String s1;
            if(s.equalsIgnoreCase("bulletin.db"))
                s1 = AppType.BULLETIN.getPrefix();
            else
            if(s.equalsIgnoreCase("customapp.db"))
                s1 = AppType.CUSTOMAPP.getPrefix();
            else
            if(s.equalsIgnoreCase("mail.db"))
                s1 = AppType.MAIL.getPrefix();
            else
            if(s.equalsIgnoreCase("message.db"))
                s1 = AppType.MESSAGE.getPrefix();
            else
            if(s.equalsIgnoreCase("schedule.db"))
                s1 = AppType.SCHEDULE.getPrefix();
            else
            if(s.equalsIgnoreCase("space.db"))
                s1 = AppType.SPACE.getPrefix();
            else
                s1 = AppType.WORKFLOW.getPrefix();
            // SQLite adds a NOT NULL column only when it has a non-null default, so every existing
            // notification row takes the prefix; in schedule.db, for example, each old row gets
            // the SCHEDULE prefix.
            String s2 = "ALTER TABLE tab_cb_notifications ADD col_module_id_parent VARCHAR(255) NOT NULL DEFAULT '" + s1 + "';";
            // The mail statement is appended to the same script, so one executeSqlScript call
            // carries both changes.
            if(s.equalsIgnoreCase("mail.db"))
                s2 = s2 + "ALTER TABLE tab_cb_mail ADD col_xmlpull_error INTEGER DEFAULT 0;";
            schemahelper.executeSqlScript(sqlitedatabase, s2);
        }
    }

    ApplicationTablesStep()
    {
    }
}
