/*
 * Stores and loads the schedule display settings, carrying six settings in ScheduleDetail's
 * general-purpose string fields. insert and loadProfile use the same field-to-column pairing. A
 * detail written and read back therefore returns each value in the same field: title to start time
 * in day view, location to end time, note to reserve unit, startTime to show Sunday, endTime to
 * show group event, repeat to register private event.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.ScheduleDetail;
import com.cybozu.kunailite.schedule.dao.ScheduleDao;

public class ScheduleProfileDao extends AbstractScheduleDao implements ScheduleDao {

    public ScheduleProfileDao(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_schedule_profiles";
    }

    @Override
    public long insert(Object obj) {
    	ScheduleDetail param = (ScheduleDetail)obj;
		ContentValues values = new ContentValues();
		values.put("col_start_time_in_day_view", param.getTitle());
		values.put("col_end_time_in_day_view", param.getLocation());
		values.put("col_event_reserve_unit", param.getNote());
		values.put("col_show_Sunday", param.getStartTime());
		values.put("col_show_group_event", param.getEndTime());
		values.put("col_register_private_event", param.getRepeat());
    	return database.insert(tableName, null, values);
    }

    /**
     * Returns null when the table is empty. Only the first cursor row is read, and the query has
     * no ORDER BY or WHERE, so with several rows the SQL does not fix which one is returned.
     */
    public Object loadProfile(Object obj) {
    	
    	ScheduleDetail detail = (ScheduleDetail)obj; 
        ScheduleDetail bean = null;
        Cursor c = null;
        try {
            // The selected column order differs from insert's order, and the indexes below follow
            // this list. SQLite column names are case-insensitive, so col_show_sunday reads the
            // col_show_Sunday column.
            String sql = "select col_show_group_event,col_start_time_in_day_view,col_end_time_in_day_view,col_event_reserve_unit,col_show_sunday,col_register_private_event from tab_cb_schedule_profiles";
            c = database.rawQuery(sql, null);
            if (!KunaiCommonUtil.isCursorEmpty(c)) {
                bean = new ScheduleDetail();
                bean.setEndTime(c.getString(0));
                bean.setTitle(c.getString(1));
                bean.setLocation(c.getString(2));
                bean.setNote(c.getString(3));
                bean.setStartTime(c.getString(4));
                bean.setRepeat(c.getString(5));
            }
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
        return bean;
    }
}
