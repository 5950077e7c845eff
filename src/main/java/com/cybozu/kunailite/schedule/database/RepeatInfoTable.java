/*
 * Keeps an event's repeat rule: start and end dates, start and end times, the repeat day and the
 * repeat type. findRepeatInfo returns the first rule for an event id, or null if there is none.
 * add2 and insert both write the same seven columns, and only insert returns the new row id.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.ScheduleEvent;
import com.cybozu.kunailite.schedule.dao.ScheduleDao;

public class RepeatInfoTable extends AbstractScheduleDao implements ScheduleDao {

	public RepeatInfoTable(SQLiteDatabase db) {
		super(db);
		this.tableName = "tab_cb_schedule_repeatinfo";
	}

	public ScheduleEvent findRepeatInfo(String scheduleId) {
		String sql = " select col_event,col_start_date,col_end_date,col_start_time,col_end_time," +
				"col_repeat_day,col_repeat_type from tab_cb_schedule_repeatinfo where col_event=?";
		String[] args = {scheduleId};

		ScheduleEvent schedule  = null;
		Cursor cursor = null;

		try {
			cursor = database.rawQuery(sql, args);
			if(!KunaiCommonUtil.isCursorEmpty(cursor)) {
				schedule = new ScheduleEvent();
				schedule.setEventId(cursor.getString(0));
				// There is no end period exactly when h.e holds for col_end_date, which is
				// column 2.
				schedule.setNoEndPeriod(h.e(cursor.getString(2)));
				schedule.setStartDate(cursor.getString(1));
				// Each field is read back from the column that insert writes it to.
				schedule.setEndDate(cursor.getString(2));
				// Times, day and type come from columns 3 to 6 in select order, which differs from
				// the column order that add2 and insert use.
				schedule.setStartTime(cursor.getString(3));
				schedule.setEndTime(cursor.getString(4));
				schedule.setDay(cursor.getString(5));
				schedule.setType(cursor.getString(6));
			}
		} finally {
			KunaiCommonUtil.closeCursor(cursor);
		}

		return schedule;
	}

	@Override
	public void add2(Object object) {
		ScheduleEvent eventBean = (ScheduleEvent)object;
		String sql = "insert into tab_cb_schedule_repeatinfo(col_event," +
				"col_start_date,col_start_time,col_end_date,col_end_time,col_repeat_day," +
				"col_repeat_type) values (?,?,?,?,?,?,?)";
		// Bind values follow the statement's column list, where each time comes right after its
		// date, not the select order of findRepeatInfo.
		Object[] bindArgs = new Object[]{eventBean.getEventId(),eventBean.getStartDate(),eventBean.getStartTime(),
				eventBean.getEndDate(),eventBean.getEndTime(),eventBean.getDay(),eventBean.getType()};
		database.execSQL(sql,bindArgs);

	}

	@Override
	public long insert(Object object) {
		ScheduleEvent repeatInfo = (ScheduleEvent)object;
		ContentValues values = new ContentValues();

		values.put("col_event", repeatInfo.getEventId());
		values.put("col_start_date", repeatInfo.getStartDate());
		values.put("col_start_time", repeatInfo.getStartTime());
		values.put("col_end_date", repeatInfo.getEndDate());
		values.put("col_end_time", repeatInfo.getEndTime());
		values.put("col_repeat_day", repeatInfo.getDay());
		values.put("col_repeat_type", repeatInfo.getType());

		return database.insert(tableName, null, values);

	}

}
