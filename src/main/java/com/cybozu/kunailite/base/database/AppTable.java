/*
 * Reads and writes the tab_cb_applications table through the database handed to the constructor.
 * Rows are added from LinkInfo objects, either directly or through the generic insert override.
 * isEnabled walks the col_type values returned by getAllTypes and queries the col_status of a
 * matching type to decide whether it is on.
 */
package com.cybozu.kunailite.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.base.model.LinkInfo;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppTable extends BaseDao {
    public AppTable(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_applications";
    }

    /**
     * Stores the link's URL in col_type and its title in col_status. SQLiteDatabase.insert returns
     * the new row id, or -1 when the insert fails instead of throwing.
     */
    public long insertEntry(LinkInfo linkInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("col_type", linkInfo.getUrl());
        contentValues.put("col_status", linkInfo.getTitle());
        return this.database.insert(this.tableName, null, contentValues);
    }

    @Override // com.cybozu.kunailite.common.database.BaseDao
    public long insert(Object obj) {
        return insertEntry((LinkInfo) obj);
    }

    /**
     * Matching is by substring, so a type counts when it contains keyword; "mail" would match a
     * type "mail_x". The first matching type whose status row is found decides the result, and
     * only a col_status of 1 means enabled. With no matching type the result is false.
     */
    public boolean isEnabled(String keyword) {
        Iterator<String> it = getAllTypes().iterator();
        while (it.hasNext()) {
            String next = it.next();
            if (next.contains(keyword)) {
                Cursor cursor = null;
                try {
                    cursor = this.database.rawQuery("SELECT col_status FROM tab_cb_applications WHERE col_type = ? ", new String[]{next});
                    if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                        return cursor.getInt(0) == 1;
                    }
                } finally {
                    KunaiCommonUtil.closeCursor(cursor);
                }
                // later types are matched against the last matching type
                keyword = next;
            }
        }
        return false;
    }

    /**
     * Collects every col_type value in cursor order. An empty table gives an empty list, never
     * null, and the cursor is closed in finally even when the query throws.
     */
    public List getAllTypes() {
        Cursor cursor = null;
        ArrayList types = new ArrayList();
        try {
            cursor = this.database.rawQuery("SELECT col_type FROM  tab_cb_applications", new String[0]);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    types.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            return types;
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
    }
}
