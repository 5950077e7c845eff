/*
 * Adds one row to tab_cb_frequentusers holding a user master id taken from a ValueHolder.
 */
package com.cybozu.kunailite.base.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.base.model.ValueHolder;
import com.cybozu.kunailite.common.database.BaseDao;

public class FrequentUserDao extends BaseDao {
	public FrequentUserDao(SQLiteDatabase db) {
		super(db);
		this.tableName = "tab_cb_frequentusers";
	}

	@Override
	public long insert(Object obj) {
		ValueHolder valueHolder = (ValueHolder) obj;
		ContentValues values = new ContentValues();
		values.put("col_user_master_id", valueHolder.getValue());
		// Returns the new row id, or -1 when Android's insert fails, since it does not throw.
		return database.insert(tableName, null, values);
	}
}
