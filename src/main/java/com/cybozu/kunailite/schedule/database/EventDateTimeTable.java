/*
 * Reads and writes an event's date-time rows, each a start and end stored as longs and tied to an
 * event by col_event. listEventDetails joins these rows with temporary facilities, event members
 * and events to pair each span with a member name. findInRange lists an event's spans, optionally
 * limited to a date window, and in every case skips rows listed as repeat exceptions. Both readers
 * leave their list null when the cursor is empty and close the cursor in a finally block. add2 and
 * insert store the same three columns, but only insert returns the new row id.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import helper.ApiParameterWriter;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.TimeSpanBean;
import com.cybozu.kunailite.schedule.dao.ScheduleDao;

import java.util.ArrayList;
import java.util.List;

public class EventDateTimeTable extends AbstractScheduleDao implements ScheduleDao {

	public EventDateTimeTable(SQLiteDatabase db) {
		super(db);
		this.tableName = "tab_cb_schedule_eventdatetimes";

	}

	public List listEventDetails(String eventId) {
		// The same eventId fills both placeholders: the first limits joined members to this event,
		// and the second picks the event's date-time rows. Both joins are outer, so a span with no
		// temp facility or no matching member still yields a row, with member_name null.
		String sql = "SELECT dt.col_event AS event_id,dt._id AS event_datetime_id,ev.col_master_id AS event_master_id, dt.col_start_datetime AS start_datetime, dt.col_end_datetime AS end_datetime, em.col_member_type AS member_type, em.col_member_name AS member_name, em.col_user AS member_user, em.col_group AS member_group, em.col_facility AS member_facility FROM tab_cb_schedule_eventdatetimes dt LEFT OUTER JOIN tab_cb_schedule_temp_facilities tf ON dt._id = tf.col_eventdatetime LEFT OUTER JOIN tab_cb_schedule_eventmembers em ON tf.col_facility = em.col_facility AND em.col_event = ?, tab_cb_schedule_events ev WHERE dt.col_event = ? AND ev._id = dt.col_event";

        String[] args = { eventId, eventId };
        List list = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                list = new ArrayList();
                do {
                    TimeSpanBean bean = new TimeSpanBean();
                    // Only columns 3, 4 and 6 (start, end and member name) are copied; the id
                    // columns in the select list are not read.
                    bean.setStart(cursor.getLong(3));
                    bean.setEnd(cursor.getLong(4));
                    bean.setName(cursor.getString(6));
                    list.add(bean);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }

        return list;
	}
	
	public List findInRange(String allDay,String eventId,String fromDate,String toDate){
        // The subquery drops any date-time row whose _id appears as col_date in a repeat exception
        // for the same event; the unqualified col_date and col_event there refer to the exception
        // table.
        String sql = "select col_event,col_start_datetime,col_end_datetime from tab_cb_schedule_eventdatetimes d where col_event = ? and not exists (select r.col_date from tab_cb_schedule_repeatexcepts r where col_date=d._id and col_event=?)";
        String[] args;
        // The window filter is skipped when allDay is "3" or when h.e holds for either bound;
        // allDay must not be null, since equals is called on it.
        if (allDay.equals("3") || h.e(fromDate) || h.e(toDate)) {
            args = new String[]{eventId, eventId};
            // null的情况就取出所有数据
        } else {
            // A span matches if it starts inside [from, to), ends inside (from, to], or covers the
            // whole window; the last test keeps zero-length spans that sit exactly at from.
            // Example with from = to = 100: a span 100–100 fails the first three tests, because
            // 100 < 100 and 100 > 100 are both false, and only the last test keeps it.
            sql = ApiParameterWriter.appendClause(sql, " and ((col_start_datetime >= ? and col_start_datetime < ? ) "
                    + "or (col_end_datetime > ? and col_end_datetime <= ? ) "
                    + "or (col_start_datetime < ? and col_end_datetime > ? ) "
                    + "or (col_start_datetime=col_end_datetime and col_start_datetime=?))");
            // Nine values in placeholder order: two event ids for the base query and the exception
            // subquery, then seven for the four window tests.
            args = new String[]{eventId, eventId, fromDate, toDate,
                    fromDate, toDate, fromDate, toDate, fromDate};
        }
        // Ordering is added after any window filter so that it follows every condition; the rows
        // come back sorted by start time.
        sql = ApiParameterWriter.appendClause(sql, " order by col_start_datetime ");
        List list = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                list = new ArrayList();

                do {
                    TimeSpanBean bean = new TimeSpanBean();
                    bean.setEventId(cursor.getString(0));
                    bean.setStart(cursor.getLong(1));
                    bean.setEnd(cursor.getLong(2));
                    list.add(bean);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }

        return list;
	
	}

	@Override
	public void add2(Object object) {
       TimeSpanBean timeSpanBean = (TimeSpanBean) object;
       String sql2 = "insert into tab_cb_schedule_eventdatetimes(col_event,col_start_datetime,col_end_datetime) values (?,?,?)";
       Object[] bindArgs2 = new Object[]{timeSpanBean.getEventId(),timeSpanBean.getStart(),timeSpanBean.getEnd()};
       // Unlike insert, execSQL gives no row id back.
       database.execSQL(sql2, bindArgs2);
	}

	@Override
	public long insert(Object object) {
		TimeSpanBean eventDatetime = (TimeSpanBean) object;
		ContentValues values = new ContentValues();
		values.put("col_event", eventDatetime.getEventId());
		values.put("col_start_datetime", eventDatetime.getStart());
		values.put("col_end_datetime", eventDatetime.getEnd());

		return database.insert(tableName, null, values);
	}

}
