/*
 * Maps each address book type to the record id of its group, one row per type. The type is stored
 * as its enum ordinal, so reordering AddressBookType constants would make existing rows point at
 * the wrong book. findGroupRecordId reads the id, insertGroup records a new pair and deleteGroup
 * removes rows by that id. Callers look the id up first and delete with that same value.
 */
package com.cybozu.kunailite.address.store.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.address.contactsync.AddressBookType;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

/**
 * アドレス帳のグループデータストア
 */
public final class GroupMapStore extends BaseDao {

    public GroupMapStore(SQLiteDatabase database) {
        super(database);
        tableName = "tab_cb_group_map";
    }

    /**
     * 指定グループのレコードIDを取得する
     *
     * @param addressType アドレス帳グループの種類
     * @return レコードID（存在しない場合-1）
     */
    public long findGroupRecordId(AddressBookType addressType) {
        Cursor c = null;
        try {
            final String[] columns = {KEY_RECORD_ID};
            final String where = KEY_GROUP_TYPE + "=?";
            // The ordinal is passed as a string argument; for example, ordinal 1 becomes "1".
            final String[] whereArgs = {String.valueOf(addressType.ordinal())};
            c = database.query(tableName, columns, where, whereArgs, null, null, null);
            if (KunaiCommonUtil.isCursorEmpty(c)) {
                // -1 is the "no group yet" signal that syncBook checks before it creates a group.
                return (long) -1;
            }
            return c.getLong(0);
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    /**
     * グループをデータベースに挿入する
     *
     * @param recordId   the record_id for the group in the android database
     * @param addressType the type of address book associated with this group
     * @return 挿入されたDB行のrow id
     */
    public long insertGroup(long recordId, AddressBookType addressType) {
        ContentValues values = new ContentValues();
        values.put(KEY_RECORD_ID, recordId);
        values.put(KEY_GROUP_TYPE, addressType.ordinal());
        // insertOrThrow raises SQLException on failure instead of returning -1, and syncBook wraps
        // that exception in a KunaiException.
        return database.insertOrThrow(tableName, null, values);
    }

    /**
     * グループをデータベースから削除する
     *
     * @param rowId グループのレコードID
     */
    public void deleteGroup(long rowId) {
        // Matches the group record id column, not the SQLite rowid, so pass the value that
        // findGroupRecordId returned.
        database.delete(tableName, "col_group_record_id = ?", new String[]{String.valueOf(rowId)});
    }

    private static final String KEY_GROUP_TYPE = "col_group_type";
    private static final String KEY_RECORD_ID = "col_group_record_id";
}
