/*
 * Records repeat exceptions for an event: insert stores getCreator as col_event, getName as
 * col_date and getGroup as col_repeat_condition. EventDateTimeTable.findInRange hides any
 * date-time row whose _id equals col_date for the same event, so col_date must hold that row's id
 * to exclude it.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.schedule.bean.ScheduleInfo;
import com.cybozu.kunailite.schedule.dao.ScheduleDao;

public class RepeatExceptTable extends AbstractScheduleDao implements ScheduleDao {

	public RepeatExceptTable(SQLiteDatabase db) {
		super(db);
		this.tableName = "tab_cb_schedule_repeatexcepts";
	}

	@Override
	public long insert(Object object) {
		ScheduleInfo scheduleInfo = (ScheduleInfo)object;
		ContentValues values = new ContentValues();

		values.put("col_event", scheduleInfo.getCreator());
		values.put("col_date", scheduleInfo.getName());
		values.put("col_repeat_condition", scheduleInfo.getGroup());

		return database.insert(tableName, null, values);
	}

}
