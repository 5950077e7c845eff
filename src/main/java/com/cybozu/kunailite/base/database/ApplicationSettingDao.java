/*
 * Stores one on/off flag per module id in tab_cb_applications_setting, which ApplicationInfoDao
 * joins on col_module_id, treating col_on_off=1 as enabled. Rows are added through insert or
 * insertSetting, changed with updateOnOff, and read back one id at a time with isEnabled or all
 * together with getEnabledModuleIds.
 */
package com.cybozu.kunailite.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.base.model.ApplicationSetting;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ApplicationSettingDao extends BaseDao {
	
	public ApplicationSettingDao(SQLiteDatabase db) {
		super(db);
		this.tableName = "tab_cb_applications_setting";
	}
	
	/**
	 * アプリケーションの設定情報を追加
	 * @param setting
	 */
	public long insertSetting(ApplicationSetting setting) {
		ContentValues values = new ContentValues();
		values.put("col_module_id", setting.getModuleId());
		// Only the value 1 counts as enabled, both in isEnabled and in ApplicationInfoDao's joins.
		values.put("col_on_off", setting.getOnOff());
		// insertOrThrow throws on failure rather than returning -1.
		return  database.insertOrThrow(
				tableName,
				null,
				values);
	}
	
	@Override
	public long insert(Object obj) {
		ApplicationSetting setting = (ApplicationSetting) obj;
		return insertSetting(setting);
	}
	
	/**
	 * Applicationの設定画面で有効となっているかを判断する。
	 * 
	 * @param moduleId
	 * @return true:有効の場合,false:無効または設定がない場合
	 */
	public boolean isEnabled(String moduleId) {
		
		boolean result = true;
		Cursor cursor = null;
		try {
			String sql = "SELECT col_on_off FROM tab_cb_applications_setting WHERE col_module_id = ? ";
			cursor = database.rawQuery(sql, new String[] { moduleId });
			// No row for the id yields false; when several rows exist, only the first is read.
			if (KunaiCommonUtil.isCursorEmpty(cursor)) {
				result = false;
			} else {
				result = cursor.getInt(0) == 1;
			}
		} finally {
			KunaiCommonUtil.closeCursor(cursor);
		}
		return result;
	}
	
	/**
	 * 設定テーブルに登録されているモジュールIDを取得、同期してクエリする
	 */
	public List getEnabledModuleIds(){
		List result = null;
		// The lock is this class's own class object, separate from the one ApplicationInfoDao
		// locks, so the two do not exclude each other.
		synchronized (ApplicationSettingDao.class) {
			Cursor cursor = null;
			try {
				// Returns every module id in the table, whatever its col_on_off value, or null
				// when the table is empty.
				cursor = database.query(tableName, new String[] { "col_module_id" }, null, null,
						null, null, null);
				if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
					result = new ArrayList();
					do {
						result.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
			} finally {
				KunaiCommonUtil.closeCursor(cursor);
			}
		}
		
		return result;
	}
	
	/**
	 * アプリケーションのオン/オフ設定を更新する
	 */
	public void updateOnOff(int isOn, String moduleId) {
		
		Object[] args = new Object[]{isOn, moduleId};
		// Updates every row with this id; an id with no row changes nothing, and no row is
		// created.
		database.execSQL("UPDATE tab_cb_applications_setting SET col_on_off = ? WHERE col_module_id = ? ", args);
	}

}
