/*
 * Keeps time-zone ids in tab_cb_regions. PathBuilder paths are inserted one at a time, can be
 * checked for presence, and ids in the Etc/GMT family can be read back. Inserts use insertOrThrow,
 * so a failing row raises an exception.
 */
package com.cybozu.kunailite.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.base.model.PathBuilder;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.List;

public final class RegionDao extends BaseDao {
	public RegionDao(SQLiteDatabase db) {
		super(db);
		this.tableName = "tab_cb_regions";
	}

	public long insertRegion(PathBuilder pathBuilder) {
		ContentValues values = new ContentValues();
		// The PathBuilder's path is stored as the zone id.
		values.put("col_zone_id", pathBuilder.getPath());
		return database.insertOrThrow(tableName, null, values);
	}

	@Override
	public long insert(Object obj) {

		PathBuilder pathbuilder = (PathBuilder) obj;
		return insertRegion(pathbuilder);

	}

	/**
	 * zoneIdのリージョンが既に存在しているか判断する
	 * 
	 * @param zoneId
	 * @return 存在している場合true
	 */
	public boolean isNewRegion(String zoneId) {
		boolean isNew = false;
		Cursor cursor = null;
		try {
			String sbuffer = "select _id from tab_cb_regions where col_zone_id=?";
			cursor = database.rawQuery(sbuffer, new String[] { zoneId });
			// An empty cursor means the zone id is absent; the method returns the inverse, so it
			// is true when a row has it.
			isNew = KunaiCommonUtil.isCursorEmpty(cursor);
		} finally {
			KunaiCommonUtil.closeCursor(cursor);
		}

		return !isNew;
	}

	/**
	 * regions tableにList中全てのデータを登録する
	 * 
	 * @param pathBuilders
	 */
	@Override
	public void addAll(List pathBuilders) {

		// A null or empty list inserts nothing.
		if (!KunaiCommonUtil.isCollectionEmpty(pathBuilders)) {
			for (Object obj : pathBuilders) {
				PathBuilder pathBuilder = (PathBuilder) obj;
				// A failing insert throws and stops the loop; this method does not remove rows
				// inserted earlier in the same call.
				insertRegion(pathBuilder);
			}
		}
	}

	public List getEtcGmtZones() {
		List result = null;
		Cursor cursor = null;

		try {
			// Matches ids starting with Etc/GMT, e.g. "Etc/GMT+9" or "Etc/GMT"; SQLite's LIKE
			// ignores ASCII case by default.
			String sql = "select col_zone_id from tab_cb_regions where col_zone_id like'Etc/GMT%'";
			cursor = database.rawQuery(sql, null);
			if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
				result = new ArrayList();
				do {
					result.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
		} finally {
			KunaiCommonUtil.closeCursor(cursor);
		}
		// null, not an empty list, when nothing matches.
		return result;
	}

}
