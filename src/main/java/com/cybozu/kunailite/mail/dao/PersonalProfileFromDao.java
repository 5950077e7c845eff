/*
 * Stores one sender entry per call in the personal profile from-table. insert takes a
 * MailAttachment and writes its name, path and size into the account id, name and order columns of
 * a new row.
 */
package com.cybozu.kunailite.mail.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.mail.model.MailAttachment;

public class PersonalProfileFromDao extends BaseDao {

    public PersonalProfileFromDao(final SQLiteDatabase database) {
        super(database);
        tableName = "tab_cb_personal_profile_from";
    }

    @Override
    public long insert(final Object item) {
        MailAttachment from = (MailAttachment)item;
        ContentValues values = new ContentValues();
        values.put("col_from_account_id", from.getName());
        values.put("col_from_name", from.getPath());
        values.put("col_from_order", from.getSize());
        // insertOrThrow raises SQLException on failure instead of returning -1.
        return database.insertOrThrow(tableName, null, values);
    }

}
