/*
 * Writes rows that link a group master ID to a user master ID into tab_cb_usergrouprelations,
 * through the database handle and tableName field it gets from BaseDao.
 */
package com.cybozu.kunailite.base.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.NameValue;
import com.cybozu.kunailite.common.database.BaseDao;

public class UserGroupRelationTable extends BaseDao {

    private static final String COLUMN_GROUP_MASTER_ID = "col_group_master_id";
    private static final String COLUMN_USER_MASTER_ID = "col_user_master_id";

    public UserGroupRelationTable(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_usergrouprelations";
    }

    /**
     * インサートする
     *
     * @param obj 新規登録情報
     * @return 登録結果
     */
    @Override
    public long insert(Object obj) {
        // The cast throws ClassCastException for anything but a NameValue. Its name goes to the
        // group column and its value to the user column, and insert returns -1 on failure rather
        // than throwing.
        NameValue ngr = (NameValue) obj;
        ContentValues values = new ContentValues();
        values.put(COLUMN_GROUP_MASTER_ID, ngr.getName());
        values.put(COLUMN_USER_MASTER_ID, ngr.getValue());

        return this.database.insert(this.tableName, null, values);
    }
}
