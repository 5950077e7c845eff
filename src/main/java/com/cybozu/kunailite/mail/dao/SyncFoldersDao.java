/*
 * Keeps the folder master ids marked for sync in their own table. insert and addMasterId with true
 * add one row per id, and addMasterId with false deletes that id instead. removeOrphanFolders
 * drops any id that has no matching master id in the mail box info table.
 */
package com.cybozu.kunailite.mail.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.BaseDao;

public class SyncFoldersDao extends BaseDao {

    public SyncFoldersDao(final SQLiteDatabase database) {
        super(database);
        tableName = "tab_cb_syncfolders";
    }

    @Override
    public long insert(final Object item) {
        ContentValues values = new ContentValues();
        // The item must be a String master id; any other type throws ClassCastException.
        String st = (String)item;
        values.put("col_master_id",  st);
        return database.insertOrThrow(tableName, null, values);
    }

    public void addMasterId(String masterId, boolean isSync) {
        // Nothing here checks whether the id is already stored before inserting it.
        if (isSync) {
            ContentValues values = new ContentValues();
            values.put("col_master_id",  masterId);
            database.insertOrThrow(tableName, null, values);
        } else {
            deleteByMasterId(masterId);
        }
    }

    public void removeOrphanFolders() {
        StringBuilder query = new StringBuilder();
        query.append("delete from ");
        query.append("tab_cb_syncfolders");
        query.append(" where ");
        query.append("col_master_id");
        query.append(" in ");
        // The inner query picks only the ids with no row in tab_cb_mail_boxinfo, so any id still
        // present there is kept.
        query.append("(select col_master_id from tab_cb_syncfolders n ");
        query.append("where not exists ( ");
        query.append("select col_master_id from tab_cb_mail_boxinfo m ");
        query.append("where m.col_master_id = n.col_master_id))");
        String sql = query.toString();
        database.execSQL(sql);
    }

}
