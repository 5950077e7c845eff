/*
 * Keeps search history entries, each a single string of ids stored in its own row under an auto
 * _id. insert and addHistory perform the same insertOrThrow, which throws SQLException on failure
 * instead of returning -1. getMaxId gives the highest _id, loadHistoryIds reads a row by _id, and
 * delete removes rows by their exact string.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

public class SearchHistoryDao extends BaseDao {

	public SearchHistoryDao(SQLiteDatabase database) {
		super(database);
		tableName = "tab_cb_schedule_searchhistory";
	}

	@Override
	public long insert(Object obj) {
		String param = (String)obj;
		ContentValues values = new ContentValues();
		values.put("col_history_ids", param);
		return database.insertOrThrow(tableName, null, values);
	}

	public String loadHistoryIds(int id) {
		Cursor c = null;
		try {
			String sql = "SELECT col_history_ids FROM tab_cb_schedule_searchhistory WHERE _id=? ";

			// The int is bound as text, so id 5 becomes "5", which SQLite compares against the
			// integer _id.
			c = database.rawQuery(sql, new String[] { (new StringBuilder())
					.append(id).append("").toString() });
			// Returns null when no row has this _id. Otherwise the string from the first row is
			// returned.
			if (KunaiCommonUtil.isCursorEmpty(c)) { 
				return null;
			}
			return c.getString(0);
		} finally {
			KunaiCommonUtil.closeCursor(c);
		}
		
	}

	/**
	 * Removes every row whose stored string equals the argument exactly, so duplicates go
	 * together.
	 */
	public void delete(String historyIds) {
		database.delete(tableName, "col_history_ids=?",
				new String[] { historyIds });
	}

	public long addHistory(String historyIds) {
		ContentValues values = new ContentValues();
		values.put("col_history_ids", historyIds);
		return database.insertOrThrow(tableName, null, values);
	}

	public int getMaxId() {
		Cursor c = null;
		try {
			String sql = "SELECT MAX(_id) FROM tab_cb_schedule_searchhistory";
			c = database.rawQuery(sql, null);
			// Returns 0 only when the cursor holds no row at all. Otherwise the MAX value from the
			// single result row is read as an int.
			if (KunaiCommonUtil.isCursorEmpty(c)) 
				return 0;
			return c.getInt(0);
		} finally {
			KunaiCommonUtil.closeCursor(c);
		}
	}
}
