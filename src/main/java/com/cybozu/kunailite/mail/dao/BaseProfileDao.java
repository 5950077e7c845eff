/*
 * Base for profile tables that keep their settings in a single row; subclasses set tableName, and
 * isColumnTrue reads a stored text flag from that row.
 */
package com.cybozu.kunailite.mail.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

public abstract class BaseProfileDao extends BaseDao {
    public BaseProfileDao(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Queries the column over every row but reads only the first one. Any value other than the
     * exact text "true", including null, yields false.
     */
    protected boolean isColumnTrue(String column) {
        Cursor c = null;
        try {
            c = this.database.query(this.tableName, new String[]{column}, null, null, null, null, null);
            if (!KunaiCommonUtil.isCursorEmpty(c)) {
                String isUsed = c.getString(0);
                if (!h.e(isUsed) && "true".equals(isUsed)) {
                    return true;
                }
            }
            return false;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }
}
