/*
 * Keeps the personal mail profile in tab_cb_personal_profile, written from the filter fields of a
 * MailQuery and read back one setting at a time. insertProfile calls clear() before each insert.
 * The readers then use either the first row (isTrashUsed, through isColumnTrue) or the last row
 * (getReplyDisplayNotify).
 */
package com.cybozu.kunailite.mail.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailFilterFields;
import com.cybozu.kunailite.mail.model.MailQuery;
import com.cybozu.kunailite.mail.type.ConfirmType;

public class PersonalProfileDao extends BaseProfileDao {
    public PersonalProfileDao(SQLiteDatabase db) {
        super(db);
        this.tableName = "tab_cb_personal_profile";
    }

    @Override
    public long insert(Object obj) {
        return insertProfile((MailQuery) obj);
    }

    /**
     * Filter fields map to columns by position, not name: to becomes col_show_preview, bcc becomes
     * col_use_trash, and subject becomes col_reply_ms_dis_notify, which getReplyDisplayNotify
     * reads.
     */
    public long insertProfile(MailQuery query) {
        clear();
        MailFilterFields preference = query.getFilter();
        ContentValues values = new ContentValues();
        values.put("col_show_preview", preference.getTo());
        values.put("col_send_charset", preference.getFrom());
        values.put("col_use_trash", preference.getBcc());
        values.put("col_use_status", preference.getCc());
        values.put("col_use_ms_dis_notify", preference.getBody());
        values.put("col_reply_ms_dis_notify", preference.getSubject());
        return this.database.insertOrThrow(this.tableName, null, values);
    }

    /**
     * Walks every row and keeps only the value of the last one, converted by
     * ConfirmType.fromString. Returns null when the table has no rows.
     */
    public ConfirmType getReplyDisplayNotify() {
        Cursor c = null;
        try {
            c = this.database.query(this.tableName, new String[]{"col_reply_ms_dis_notify"}, null, null, null, null, null);
            ConfirmType confirmType = null;
            if (!KunaiCommonUtil.isCursorEmpty(c)) {
                do {
                    confirmType = ConfirmType.fromString(c.getString(0));
                } while (c.moveToNext());
            }
            return confirmType;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    public boolean isTrashUsed() {
        return isColumnTrue("col_use_trash");
    }
}
