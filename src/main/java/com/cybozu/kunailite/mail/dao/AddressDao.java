/*
 * Stores and loads the address entries of a mail in tab_cb_mail_address, keyed by the mail id held
 * in col_master_id. insertAddress and findByMailId use matching field-to-column pairs, so an entry
 * written from a MailAddress reads back into the same fields, with the recipient type kept as its
 * numeric RecipientType code. findByMailId sorts entries by col_order and returns null when the
 * mail has none.
 */
package com.cybozu.kunailite.mail.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailAddress;
import com.cybozu.kunailite.mail.type.RecipientType;

import java.util.ArrayList;
import java.util.List;

public class AddressDao extends BaseDao {

    private String selectPrefix = "select col_master_id,col_address_name,col_address_email,col_address_type,col_order from ";
    private String listQuery = selectPrefix + "tab_cb_mail_address where col_master_id=? order by col_order ASC;";

    public AddressDao(SQLiteDatabase database) {
    	super(database);
    	tableName = "tab_cb_mail_address";
    }

    public long insertAddress(MailAddress item) {
    	ContentValues cv = new ContentValues();
        // getAccount() must be non-null because its code is written to col_address_type. getName
        // goes to col_master_id, so it holds the owning mail id that findByMailId filters on.
        cv.put("col_address_name", 		item.getEmail());
        cv.put("col_address_email", 	item.getDisplayName());
        cv.put("col_master_id", 		item.getName());
        cv.put("col_address_type", 		item.getAccount().getCode());
        cv.put("col_order", 			item.getNickname());
        return database.insertOrThrow(tableName, null, cv);
    }

    @Override
    public long insert(Object values) {
        return insertAddress((MailAddress)values);
    }

    public List findByMailId(String mailId) {
    	List results = null;
        Cursor cur = null;
        try {
            cur = database.rawQuery(listQuery, new String[]{mailId});
            if (KunaiCommonUtil.isCursorEmpty(cur)) {
                return results;
            }
            results = new ArrayList();
            do {
            	MailAddress addr = new MailAddress();
            	addr.setName(cur.getString(0));
            	addr.setEmail(cur.getString(1));
            	addr.setDisplayName(cur.getString(2));
            	// fromCode returns null for a stored code outside 1 to 5, so setAccount can
            	// receive null.
            	RecipientType type = RecipientType.fromCode(cur.getInt(3));
            	addr.setAccount(type);
            	addr.setNickname(cur.getString(4));
            	results.add(addr);
            } while (cur.moveToNext());
        } finally {
            KunaiCommonUtil.closeCursor(cur);
        }

        return results;
    }
}
