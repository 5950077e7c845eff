/*
 * Stores and reads a time-zone data version string in tab_cb_timezone_version. insert and
 * insertVersion write the same single column, and getVersion reads back the first row returned.
 */
package com.cybozu.kunailite.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

public class TimezoneVersionDao extends BaseDao {

	public TimezoneVersionDao(SQLiteDatabase db) {
		super(db);
		this.tableName = "tab_cb_timezone_version";
	}

	@Override
	public long insert(Object obj) {
		// Any object that is not a String makes this cast throw.
		String version = (String) obj;
		ContentValues values = new ContentValues();
		values.put("col_zone_version", version);
		// insertOrThrow throws on failure; nothing here deletes older rows, so each call adds
		// another row.
		return database.insertOrThrow(tableName, null, values);
	}

	public long insertVersion(String version) {
		ContentValues values = new ContentValues();
		values.put("col_zone_version", version);
		return database.insertOrThrow(tableName, null, values);
	}

	/**
	 * バージョン情報の取得
	 * 
	 * @return データがない場合null
	 */
	public String getVersion() {
		Cursor cursor = null;
		String version = null;
		try {
			// There is no ORDER BY, so when there are several rows SQLite decides which comes
			// first, and only that one is returned.
			String sql = "select col_zone_version from tab_cb_timezone_version";
			cursor = database.rawQuery(sql, null);
			if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
				version = cursor.getString(0);
			}
		} finally {
			KunaiCommonUtil.closeCursor(cursor);
		}
		return version;
	}
}
