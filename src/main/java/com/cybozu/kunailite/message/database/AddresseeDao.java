/*
 * Stores and reads the addressees of messages, one row per message and addressee, and adds each
 * addressee's primary group when reading. Rows go in through insert. findByMessageId reads them
 * back from the inherited database and calls findPrimaryGroup for each row. That lookup queries
 * the separate db handle, which holds the user and group tables, so reads with group data need the
 * two-argument constructor, the only one that sets db.
 */
package com.cybozu.kunailite.message.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.MessageHeader;

import java.util.ArrayList;
import java.util.List;

public class AddresseeDao extends BaseDao {
    /**
     * Second handle, used only by findPrimaryGroup for the user and group tables; it stays null
     * when the one-argument constructor is used.
     */
    private SQLiteDatabase db;

    public AddresseeDao(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_message_addressees";
    }

    /**
     * kunaiDatabase becomes the inherited handle that holds the addressee table, while database is
     * kept for user and group lookups.
     */
    public AddresseeDao(SQLiteDatabase kunaiDatabase, SQLiteDatabase database) {
        super(kunaiDatabase);
        this.tableName = "tab_cb_message_addressees";
        this.db = database;
    }

    @Override
    public long insert(Object object) {
        // The header's messageId, masterId and name fill the message, addressee and name columns.
        // insertOrThrow raises an exception on failure instead of returning -1.
        MessageHeader header = (MessageHeader)object;
        ContentValues values = new ContentValues();
        values.put("col_message_master_id", header.getMessageId());
        values.put("col_addressee_master_id", header.getMasterId());
        values.put("col_addressee_name", header.getName());
        return this.database.insertOrThrow(this.tableName, null, values);
    }

    /**
     * Returns null, not an empty list, when the message has no addressees. Each row found costs
     * one extra group query.
     */
    public List<MessageHeader> findByMessageId(String messageId) {
        List<MessageHeader> list = null;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("select _id,col_message_master_id,col_addressee_master_id,col_addressee_name from tab_cb_message_addressees where col_message_master_id=?", new String[]{messageId});
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                list = new ArrayList();
                // The do-while reads the current row before moving on, so it relies on the cursor
                // already being on the first row once isCursorEmpty returns false.
                do {
                    MessageHeader header = new MessageHeader();
                    int n = cursor.getInt(0);
                    header.setMessageId(cursor.getString(1));
                    header.setMasterId(cursor.getString(2));
                    header.setName(cursor.getString(3));
                    // findPrimaryGroup never returns null, so a user with no matching group just
                    // leaves the group id and name unset.
                    MessageHeader primary = this.findPrimaryGroup(header.getMasterId());
                    header.setGroupId(primary.getGroupId());
                    header.setGroupName(primary.getGroupName());
                    list.add(header);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Joins the user's primary group id against the groups table. When h.e returns true for userId
     * no query runs, and with no query or no matching row an empty header comes back.
     */
    public MessageHeader findPrimaryGroup(String userId) {
        MessageHeader header = new MessageHeader();
        Cursor cursor = null;
        try {
            if (!h.e(userId)) {
                cursor = this.db.rawQuery("select g.col_master_id, g.col_display_name from tab_cb_users u, tab_cb_groups g where u.col_master_id=? and g.col_master_id=u.col_primary_group_master_id", new String[]{userId});
                if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                    header.setGroupId(cursor.getString(0));
                    header.setGroupName(cursor.getString(1));
                }
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return header;
    }

    /**
     * Issues one delete per id, so an empty list deletes nothing.
     */
    public void deleteByMessageIds(List<String> messageIds) {
        for (String messageId : messageIds) {
            this.database.delete(this.tableName, "col_message_master_id=?", new String[]{messageId});
        }
    }
}
