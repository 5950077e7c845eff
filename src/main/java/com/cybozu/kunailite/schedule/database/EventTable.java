/*
 * Holds the main event records and answers lookups by master id. findByMasterId builds one bean
 * from an event row plus a favorite flag taken from a left join on tab_cb_favorite.
 * getIdByMasterId maps a master id to the local _id, listMasterVersions lists master id and
 * version pairs, and findTimezones fetches only the two timezone columns. The single-row lookups
 * read just the first matching row and return null, or 0 for the id, when nothing matches.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.GroupBean;
import com.cybozu.kunailite.schedule.bean.ScheduleOwnerBean;
import com.cybozu.kunailite.schedule.dao.ScheduleDao;

import java.util.ArrayList;
import java.util.List;

public class EventTable extends AbstractScheduleDao implements ScheduleDao {

	public EventTable(SQLiteDatabase db) {
		super(db);
		this.tableName = "tab_cb_schedule_events";
	}

	public ScheduleOwnerBean findByMasterId(GroupBean scheduleOwner) {
		// The subquery filters by master id before the left join, so the favorite lookup covers
		// only this event; an event with no favorite row still comes back, with f.version null.
		String sql = " select ev._id, ev.col_event_menu, ev.col_title, ev.col_memo,"
				+ " ev.col_event_type, ev.col_allday,  ev.col_start_only, ev.col_private,"
				+ " ev.col_master_id , ev.col_master_version ,f.version,ev.col_timezone,"
				+ "ev.col_end_timezone,ev.col_facility_using_purpose "
				+ "from (select * from tab_cb_schedule_events a "
				+ "where a.col_master_id = ?) ev "
				+ "left join tab_cb_favorite f "
				+ "on ev.col_master_id = f.item ";
		String[] args = { scheduleOwner.getId() };
		ScheduleOwnerBean bean = null;
		Cursor cursor = null;

		try {
			cursor = database.rawQuery(sql, args);
			if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
				bean = new ScheduleOwnerBean();
				// _id is read as an int and turned into a string, so 42 becomes "42".
				bean.setLocalId(String.valueOf(cursor.getInt(0)));
				bean.setEventMenu(cursor.getString(1));
				bean.setTitle(cursor.getString(2));
				bean.setNote(cursor.getString(3));
				bean.setEventType(cursor.getString(4));
				bean.setAllDay(cursor.getString(5));
				bean.setStartOnly(cursor.getString(6));
				bean.setPublicType(cursor.getString(7));
				bean.setId(cursor.getString(8));
				bean.setVersion(cursor.getString(9));
				// The event counts as a favorite exactly when h.e does not hold for f.version from
				// the join.
				if (h.e(cursor.getString(10))) {
					bean.setFavorite(false);
				} else {
					bean.setFavorite(true);
				}
				bean.setTimezone(cursor.getString(11));
				bean.setEndTimezone(cursor.getString(12));
				bean.setFacilityUsingPurpose(cursor.getString(13));

			}
		} finally {
			KunaiCommonUtil.closeCursor(cursor);
		}

		return bean;
	}

	@Override
	public long insert(Object object) {
		ScheduleOwnerBean schedule = (ScheduleOwnerBean) object;
		ContentValues values = new ContentValues();

		values.put("col_event_menu", schedule.getEventMenu());
		values.put("col_title", schedule.getTitle());
		values.put("col_memo", schedule.getNote());
		values.put("col_event_type", schedule.getEventType());
		values.put("col_allday", schedule.getAllDay());
		values.put("col_start_only", schedule.getStartOnly());
		values.put("col_private", schedule.getPublicType());
		values.put("col_master_id", schedule.getId());
		values.put("col_master_version", schedule.getVersion());
		values.put("col_timezone", schedule.getTimezone());
		values.put("col_end_timezone", schedule.getEndTimezone());
		values.put("col_facility_using_purpose",
				schedule.getFacilityUsingPurpose());

		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
		return database.insert(tableName, null, values);
	}

	public int getIdByMasterId(String masterId) {
		Cursor cursor = null;
		try {
			cursor = database.query(tableName, new String[] { "_id" },
					"col_master_id=?", new String[] { masterId }, null, null,
					null);
			if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
				return cursor.getInt(0);
			}
		} finally {
			KunaiCommonUtil.closeCursor(cursor);
		}

		// 0 is returned when no row has this master id.
		return 0;
	}

	public List listMasterVersions() {
		// DISTINCT applies to the whole selected pair, not just col_master_id, so one master id
		// stored with two versions yields two entries.
		String sql = "select distinct(col_master_id),col_master_version from tab_cb_schedule_events";

		// Unlike the other readers, this list starts out empty, so a table with no rows gives an
		// empty list rather than null.
		List list = new ArrayList();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, null);
			if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
				do {
					GroupBean groupBean = new GroupBean();
					groupBean.setId(cursor.getString(0));
					groupBean.setVersion(cursor.getString(1));

					list.add(groupBean);
				} while (cursor.moveToNext());
			}
		} finally {
			KunaiCommonUtil.closeCursor(cursor);
		}

		return list;
	}

    public ScheduleOwnerBean findTimezones(String masterId){
        String sql = "select col_timezone,col_end_timezone from tab_cb_schedule_events where col_master_id =?";

        String[] args = new String[]{masterId};
        ScheduleOwnerBean bean = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql,args);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                bean = new ScheduleOwnerBean();
                bean.setTimezone(cursor.getString(0));
                bean.setEndTimezone(cursor.getString(1));
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }

        return bean;
    }
}
