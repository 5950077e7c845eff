/*
 * Stores user rows in tab_cb_users and reads back each master ID together with its master version.
 * Both directions carry the data in a ContactInfo whose getters map onto columns as listed in
 * insert. insert writes the fax as the master ID and the email as the master version, and
 * listMasterVersions fills those same two fields from its query, so the two methods must keep that
 * pairing in step.
 */
package com.cybozu.kunailite.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.ContactInfo;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class UserTable extends BaseDao {

    private static final String COLUMN_DISPLAY_NAME = "col_display_name";
    private static final String COLUMN_READING = "col_reading";
    private static final String COLUMN_STATUS = "col_status";
    private static final String COLUMN_BIRTH_DATE = "col_birth_date";
    private static final String COLUMN_JOIN_DATE = "col_join_date";
    private static final String COLUMN_EMAIL_ADDRESS = "col_email_address";
    private static final String COLUMN_PHONE_NUMBER = "col_phone_number";
    private static final String COLUMN_URL = "col_url";
    private static final String COLUMN_TITLE = "col_title";
    private static final String COLUMN_MEMO = "col_memo";
    private static final String COLUMN_PRIMARY_GROUP_MASTER_ID =
            "col_primary_group_master_id";
    private static final String COLUMN_MASTER_ID = "col_master_id";
    private static final String COLUMN_MASTER_VERSION = "col_master_version";
    private static final String COLUMN_ORDER = "col_order";

    public UserTable(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_users";
    }

    /**
     * インサートする
     *
     * @param obj 新規登録情報
     * @return 登録結果
     */
    @Override
    public long insert(Object obj) {
        // Each ContactInfo getter feeds the column shown. Birth and join dates are always written
        // as SQL NULL, and the String cast selects the ContentValues overload that accepts null.
        ContactInfo user = (ContactInfo) obj;
        ContentValues values = new ContentValues();
        values.put(COLUMN_DISPLAY_NAME, user.getLastName());
        values.put(COLUMN_READING, user.getCompanyName());
        values.put(COLUMN_STATUS, user.getDepartmentName());
        values.put(COLUMN_BIRTH_DATE, (String) null);
        values.put(COLUMN_JOIN_DATE, (String) null);
        values.put(COLUMN_EMAIL_ADDRESS, user.getTitle());
        values.put(COLUMN_PHONE_NUMBER, user.getZipCode());
        values.put(COLUMN_URL, user.getState());
        values.put(COLUMN_TITLE, user.getCity());
        values.put(COLUMN_MEMO, user.getStreet());
        values.put(COLUMN_PRIMARY_GROUP_MASTER_ID, user.getCountry());
        values.put(COLUMN_MASTER_ID, user.getFax());
        values.put(COLUMN_MASTER_VERSION, user.getEmail());
        // The order column is set only when h.e returns false for the phone value. Otherwise it is
        // left out of the row, so SQLite applies whatever default the schema declares.
        if (!h.e(user.getPhone())) {
            values.put(COLUMN_ORDER, user.getPhone());
        }
        // insertOrThrow raises SQLException when the insert fails, where the relation tables'
        // insert returns -1.
        return this.database.insertOrThrow(this.tableName, null, values);
    }

    /**
     * マスターバージョン一覧を取得する
     *
     * @return マスターバージョン一覧
     */
    public List listMasterVersions() {
        List versions = new ArrayList();
        Cursor cursor = null;
        try {
            // SQL発行
            cursor = this.database.rawQuery(
                    "select distinct(col_master_id),col_master_version from tab_cb_users", null);

            // The do-while reads the current row before calling moveToNext, so the cursor must
            // already sit on the first row once isCursorEmpty returns false.
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    ContactInfo user = new ContactInfo();
                    user.setFax(cursor.getString(0));
                    user.setEmail(cursor.getString(1));
                    versions.add(user);
                } while (cursor.moveToNext());
            }

        } finally {
            // Runs on both normal return and exception, so the cursor is handed back either way.
            KunaiCommonUtil.closeCursor(cursor);
        }
        return versions;
    }
}
