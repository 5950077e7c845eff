/*
 * Stores the sync table shared by the user and address map stores; each subclass sets tableName in
 * its constructor before any call. Each row links a server master id and numeric version to a
 * local contact record id and a group row id, the last kept in col_modified_version. getAll reads
 * rows into ContactIds, insert and update write them through toContentValues inside one
 * transaction, and deleteByMasterIds collects record ids before deleting the same rows.
 */
package com.cybozu.kunailite.address.store.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.address.contactsync.ContactIds;
import com.cybozu.kunailite.address.store.AddressStore;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class SqliteAddressStore extends BaseDao implements AddressStore {

    public SqliteAddressStore(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public List getAll() {
        Cursor c = null;
        try {
            c = database.query(tableName, ADDR_SYNC_FILDS,
                           null, null, null, null, null);
            // The row count presizes the list; the loop then reads columns by their position in
            // ADDR_SYNC_FILDS.
            List contacts = new ArrayList(c.getCount());
            while (c.moveToNext()) {
                ContactIds contact = new ContactIds();
                contact.setMasterId(c.getString(0));
                // The version is kept as a number but handled as a string; toContentValues parses
                // it back, so it must stay a decimal long.
                contact.setVersion(String.valueOf(c.getLong(1)));
                contact.setContactId(c.getLong(2));
                contact.setGroupRowId(c.getLong(3));
                contacts.add(contact);
            }
            return contacts;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    @Override
    public List deleteByMasterIds(List contacts) {
        Cursor c = null;
        try {
            String where = null;
            String[] args = null;

            // With a null or empty list, where and args stay null, so the query and delete below
            // cover every row in the table.
            if (contacts != null && !contacts.isEmpty()) {
                StringBuilder whereBuilder = new StringBuilder();
                whereBuilder.append("(");
                args = new String[contacts.size()];
                int i = 0;
                for (Iterator iterator = contacts.iterator(); iterator.hasNext(); ) {
                    ContactIds contact = (ContactIds) iterator.next();
                    // Two entries build "(col_master_id = ? or col_master_id = ?)", with one
                    // argument per entry in the same order.
                    whereBuilder.append(KEY_MASTER_ID).append(" = ?").append(" or ");
                    args[i++] = contact.getMasterId();
                }
                // Trims the trailing " or " that the loop leaves after the last term.
                int idx = whereBuilder.lastIndexOf(" or ");
                whereBuilder.delete(idx, whereBuilder.length());
                whereBuilder.append(")");
                where = whereBuilder.toString();
            }

            // Reads the record ids before deleting, with the same where and args, so the caller
            // learns which rows the delete removes.
            c = database.query(tableName, ADDR_RECORD_ID, where, args, null, null, null);
            List recordIds = new ArrayList(c.getCount());
            int colIdx = c.getColumnIndex(KEY_RECORD_ID);
            while (c.moveToNext()) {
                recordIds.add(c.getLong(colIdx));
            }
            // Runs the delete after the query cursor has been read.
            database.delete(tableName, where, args);
            return recordIds;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    @Override
    public void insert(List contacts) {
        if (contacts != null) {
            // All inserts commit together; if one throws, the transaction ends without success and
            // the batch rolls back.
            database.beginTransaction();
            try {
                for (Iterator iterator = contacts.iterator(); iterator.hasNext(); ) {
                    ContactIds contact = (ContactIds) iterator.next();
                    // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a row it
                    // rejects does not abort the batch.
                    database.insert(tableName, null, toContentValues(contact));
                }
                database.setTransactionSuccessful();
            } finally {
                KunaiCommonUtil.endTransactionIfActive(database);
            }
        }
    }

    @Override
    public void update(List contacts) {
        if (contacts != null) {
            database.beginTransaction();
            try {
                for (Iterator iterator = contacts.iterator(); iterator.hasNext(); ) {
                    ContactIds contact = (ContactIds) iterator.next();
                    String where = KEY_MASTER_ID + " = ?";
                    String args[] = {contact.getMasterId()};
                    // Rows are matched by master id; an entry with no matching row changes
                    // nothing.
                    database.update(tableName, toContentValues(contact), where, args);
                }
                database.setTransactionSuccessful();
            } finally {
                KunaiCommonUtil.endTransactionIfActive(database);
            }
        }
    }

    protected ContentValues toContentValues(ContactIds contact) {
        ContentValues values = new ContentValues();
        values.put(KEY_MASTER_ID, contact.getMasterId());
        // Throws NumberFormatException if the version is not a decimal long.
        values.put(KEY_VERSION, Long.parseLong(contact.getVersion()));
        values.put(KEY_RECORD_ID, contact.getContactId());
        // The group row id goes into the col_modified_version column, and getAll reads it back the
        // same way.
        values.put(KEY_MODIFIED_VERSION, contact.getGroupRowId());
        return values;
    }

    /* フィールド */
    private static final String KEY_MASTER_ID = "col_master_id";
    private static final String KEY_VERSION = "col_version";
    private static final String KEY_RECORD_ID = "col_record_id";
    private static final String KEY_MODIFIED_VERSION = "col_modified_version";

    /**
     * The order fixes the column indexes 0 to 3 that getAll reads.
     */
    private static final String ADDR_SYNC_FILDS[] = {KEY_MASTER_ID, KEY_VERSION, KEY_RECORD_ID, KEY_MODIFIED_VERSION};
    private static final String ADDR_RECORD_ID[] = {KEY_RECORD_ID};
}
