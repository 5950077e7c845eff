/*
 * Answers whether an application type is enabled by joining the applications table with its
 * settings table and reading the stored status, on top of the shared BaseDao delete, count and
 * insert helpers.
 */
package com.cybozu.kunailite.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;

public class ApplicationDao extends BaseDao {

    public boolean isEnabled(String type) {
        // The lock is the class object, so every ApplicationDao instance shares it.
        synchronized (ApplicationDao.class) {
            // Without a matching setting row only notifications count as enabled
            boolean result = false;
            if ("notification".equals(type)) {
                result = true;
            }
            Cursor cursor = null;
            try {
                String sql = "select app.col_status from tab_cb_applications app,tab_cb_applications_setting setting where setting.col_module_id=app.col_type"
                        + " and setting.col_on_off=1 and app.col_type=?";
                cursor = this.database.rawQuery(sql, new String[] {
                    type
                });
                if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                    String status = cursor.getString(0);
                    // Only the text "1" enables; any other status, including null, disables the
                    // type, even for notification.
                    result = "1".equals(status);
                }
            } finally {
                KunaiCommonUtil.closeCursor(cursor);
            }
            return result;
        }
    }

    public ApplicationDao(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_applications";
    }
}
