/*
 * Inserts one row per NameValue into tab_cb_facilitiesmygrouprelations, linking a group master id
 * (the name) to a facility master id (the value).
 */
package com.cybozu.kunailite.base.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.NameValue;
import com.cybozu.kunailite.common.database.BaseDao;

public class FacilityGroupRelationDao extends BaseDao {
	public FacilityGroupRelationDao(SQLiteDatabase db) {
		super(db);
		this.tableName = "tab_cb_facilitiesmygrouprelations";
	}

	@Override
	public long insert(Object obj) {
		NameValue nameValue = (NameValue) obj;
		ContentValues values = new ContentValues();
		values.put("col_group_master_id", nameValue.getName());
		values.put("col_facility_master_id", nameValue.getValue());
		// Android's insert returns -1 on failure instead of throwing.
		return database.insert(tableName, null, values);
	}
}
