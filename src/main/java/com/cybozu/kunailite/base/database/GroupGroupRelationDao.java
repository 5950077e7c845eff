/*
 * Inserts parent-to-child links between groups into tab_cb_groupgrouprelations, taking the parent
 * master id from a NameValue's name and the child from its value.
 */
package com.cybozu.kunailite.base.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.NameValue;
import com.cybozu.kunailite.common.database.BaseDao;

public class GroupGroupRelationDao extends BaseDao {
	public GroupGroupRelationDao(SQLiteDatabase db) {
		super(db);
		this.tableName = "tab_cb_groupgrouprelations";
	}

	@Override
	public long insert(Object obj) {
		NameValue nameValue = (NameValue) obj;
		ContentValues values = new ContentValues();
		values.put("col_parent_master_id", nameValue.getName());
		values.put("col_child_master_id", nameValue.getValue());
		// Returns -1 on failure, since Android's insert does not throw.
		return database.insert(tableName, null, values);
	}
}
