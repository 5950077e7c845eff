/*
 * Stores favorite items in tab_cb_favorite, using the Message2 bean as the carrier: insertFavorite
 * maps its fields onto the columns, and the other methods look up, list or delete rows keyed by
 * the item column, which insertFavorite fills from the title. Bulk inserts from BaseDao reach
 * insertFavorite through insert.
 */
package com.cybozu.kunailite.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.Message2;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class FavoriteDao extends BaseDao {

    @Override
    public long insert(Object obj) {
        Message2 message = (Message2) obj;
        return insertFavorite(message);
    }

    public long insertFavorite(Message2 message) {
        ContentValues values = new ContentValues();
        // creat_time holds the current wall-clock time in epoch milliseconds, and master_id is
        // always stored as null.
        java.util.Date date = Calendar.getInstance().getTime();
        values.put("creat_time", date.getTime());
        values.put("master_id", (String) null);
        values.put("module_id", message.getBody());
        values.put("item", message.getTitle());
        values.put("subject", message.getUrl());
        values.put("version", message.getTimestamp());
        // insertOrThrow throws SQLException instead of returning -1 when the row cannot be
        // written.
        return this.database.insertOrThrow(this.tableName, null, values);
    }

    public boolean isFavorite(String item) {
        Cursor cursor = null;
        try {
            String sql = "select module_id from tab_cb_favorite where item=?";
            cursor = this.database.rawQuery(sql, new String[] {
                item
            });
            // True when at least one row has this item; module_id is selected only to test for
            // existence.
            return !KunaiCommonUtil.isCursorEmpty(cursor);
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
    }

    /**
     * Returns null, not an empty list, when the table has no rows, so callers must check for null.
     */
    public List getAllItems() {
        synchronized (FavoriteDao.class) {
            List list = null;
            Cursor cursor = null;
            try {

                cursor = this.database.rawQuery("select item from tab_cb_favorite", null);
                if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                    list = new ArrayList();
                    do {
                        String item = cursor.getString(0);
                        list.add(item);
                    }
                    while (cursor.moveToNext());
                }
                return list;
            } finally {
                KunaiCommonUtil.closeCursor(cursor);
            }
        }

    }

    /**
     * items must hold at least one element: with none, deleteCharAt(-1) throws
     * StringIndexOutOfBoundsException. For ["a", "b'c"] the built statement is delete from
     * tab_cb_favorite where item in ( 'a','b''c').
     */
    public void deleteItems(List items) {

        StringBuilder sql = new StringBuilder();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            // Quotes inside an item are doubled so it stays a single SQL literal
            String item = String.valueOf((String) iterator.next());
            sql.append("'" + item.replace("'", "''") + "',");
        }
        // Drops the trailing comma left by the last element.
        sql.deleteCharAt(sql.length() - 1);
        sql.insert(0, "delete from tab_cb_favorite where item in ( ");
        sql.append(")");
        this.database.execSQL(sql.toString());
    }

    public void deleteByModuleAndItem(String moduleId, String item) {
        this.database.execSQL("delete from tab_cb_favorite where module_id=? and item=?", new String[] {
            moduleId, item
        });
    }

    public FavoriteDao(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_favorite";
    }
}
