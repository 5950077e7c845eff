/*
 * Base for the schedule DAOs. It takes the database handle and tableName from BaseDao and adds
 * deletion of rows by event id. Each subclass must set tableName before deleteByEventIds is
 * called, because the delete targets whatever table that field names.
 */
package com.cybozu.kunailite.schedule.database;

import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.dao.ScheduleDao;

import java.util.Iterator;
import java.util.List;

/**
 * スケジュール機能用の抽象Dao.
 */
public abstract class AbstractScheduleDao extends BaseDao implements ScheduleDao {
	
	/**
	 * コンストラクタ
	 * @param db SQLiteなデータベース
	 */
	public AbstractScheduleDao(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * 対象のtable内でeventIdが一致するデータを削除します。
	 * @param eventIdList eventIdリスト
	 */
	public void deleteByEventIds(List eventIdList) {
		if(!KunaiCommonUtil.isCollectionEmpty(eventIdList)) {
			Iterator it = eventIdList.iterator();
			while(it.hasNext()) {
				String eventId = (String)it.next();
				// Issues one DELETE per id, matching col_event in the subclass's table. An element
				// that is not a String makes the cast throw, and ids earlier in the list stay
				// deleted.
				database.delete(tableName, "col_event=?", new String[]{eventId});
			}
		}
	}
}
