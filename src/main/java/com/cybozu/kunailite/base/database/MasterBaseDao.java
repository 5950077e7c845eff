/*
 * Shared insert for master tables: each subclass passes its table name and inherits the mapping of
 * an ItemGroup into display name, memo, master id, version and an optional order column.
 */
package com.cybozu.kunailite.base.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.ItemGroup;
import com.cybozu.kunailite.common.database.BaseDao;

/**
 * マスター情報の基本Daoクラス
 */
public abstract class MasterBaseDao extends BaseDao {
    public MasterBaseDao(String tableName, SQLiteDatabase db) {
		super(db);
		this.tableName = tableName;
	}

    @Override
    public long insert(Object obj) {
    	// Any object that is not an ItemGroup makes this cast throw a ClassCastException.
    	ItemGroup itemGroup = (ItemGroup) obj;
        ContentValues values = new ContentValues();
        values.put("col_display_name", itemGroup.getName());
        values.put("col_memo", itemGroup.getDescription());
        values.put("col_master_id", itemGroup.getId());
        values.put("col_master_version", itemGroup.getLabel());
        // col_order is written only when androidx.core.app.h.e(getOrder()) is false; otherwise it
        // is left out and the table default applies.
        if(!androidx.core.app.h.e(itemGroup.getOrder())){
        	values.put("col_order", itemGroup.getOrder());
        }
        // Android's insert returns -1 on failure instead of throwing.
        return database.insert(tableName, null, values);
    }
}
