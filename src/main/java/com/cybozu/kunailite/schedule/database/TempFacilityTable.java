/*
 * Writes temporary facility links: getKey goes to col_event, getTitle to col_eventdatetime and
 * getValue to col_facility. listEventDetails in EventDateTimeTable joins col_eventdatetime to a
 * date-time _id and col_facility to a member's facility, so both values must match for a member
 * name to appear.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.schedule.bean.ScheduleOption;
import com.cybozu.kunailite.schedule.dao.ScheduleDao;

public class TempFacilityTable extends AbstractScheduleDao implements ScheduleDao {

    public TempFacilityTable(SQLiteDatabase db) {
        super(db);
        this.tableName = "tab_cb_schedule_temp_facilities";
    }

    @Override
    public long insert(Object object) {
        ScheduleOption bean = (ScheduleOption) object;

        ContentValues values = new ContentValues();
        values.put("col_event", bean.getKey());
        values.put("col_eventdatetime", bean.getTitle());
        values.put("col_facility", bean.getValue());

        return database.insert(tableName, null, values);
    }

}
