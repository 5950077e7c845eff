/*
 * Holds the database and the table name that subclasses share, and gives generic delete, count,
 * clear and bulk-insert helpers that act on whichever table the subclass constructor named. Bulk
 * inserts go from addAll to add2 to insert, so a subclass only overrides insert to make them write
 * rows.
 */
package com.cybozu.kunailite.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.List;

public class BaseDao {

    /**
     * Set by each subclass constructor after super returns; every helper builds its SQL from it.
     */
    protected String tableName;
    protected SQLiteDatabase database;

    public BaseDao(SQLiteDatabase database) {
        super();
        this.database = database;
    }

    public void deleteById(String id) {
        this.database.delete(this.tableName, "_id=?", new String[] {
            id
        });
    }
    
    public void deleteByMasterId(String masterId) {
        this.database.delete(this.tableName, "col_master_id=?", new String[] {
            masterId
        });
    }

    public int count2() {
        String sql = new StringBuilder("select count(*) as count from ").append(this.tableName).toString();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(sql, null);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                return cursor.getInt(0);
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return 0;
    }

    public void addAll(List beans) {
        if (!KunaiCommonUtil.isCollectionEmpty(beans)) {
            for (Object bean : beans) {
                this.add2(bean);
            }
        }
    }

    public void deleteByMasterIds2(List masterIds) {
        if (!KunaiCommonUtil.isCollectionEmpty(masterIds)) {
            // Each element is cast to String, so a non-String element throws ClassCastException.
            for (String masterId : (List<String>) masterIds) {
                deleteByMasterId(masterId);
            }
        }
    }

    // Subclasses override this to write a row for their table
    public long insert(Object obj) {
        return 0;
    }

    public void add2(Object obj) {
        this.insert(obj);
    }

    public void clear() {
        // Deleting the table's sqlite_sequence entry resets its AUTOINCREMENT counter, so ids
        // restart from 1 after a clear.
        this.database.delete(this.tableName, null, null);
        this.database.execSQL("DELETE FROM sqlite_sequence WHERE name = ?", new String[] {this.tableName});
    }
}
