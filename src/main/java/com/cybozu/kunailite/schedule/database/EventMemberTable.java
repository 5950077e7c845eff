/*
 * Stores an event's members and reads them back grouped by kind. listMembers walks the event's
 * member rows in col_member_order. For each member type it looks up a display description and
 * order: users and groups in the organization database given to the two-argument constructor, and
 * facilities in the schedule database. Each lookup goes through queryDisplayInfo, which runs a
 * one-parameter query and returns its first row as a map. insert writes every member column, while
 * add2 writes only event, type, name and order.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.EventsMemberBean;
import com.cybozu.kunailite.schedule.dao.ScheduleDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventMemberTable extends AbstractScheduleDao implements ScheduleDao {
    /**
     * This is null when the one-argument constructor is used. listMembers reads it for type "1"
     * and "2" members, so those members need the two-argument constructor.
     */
    private SQLiteDatabase orgDatabase;

	public EventMemberTable(SQLiteDatabase db) {
		super(db);
		this.tableName = "tab_cb_schedule_eventmembers";
	}

	public EventMemberTable(SQLiteDatabase scheduleDb, SQLiteDatabase orgDb){
		super(scheduleDb);
		this.tableName = "tab_cb_schedule_eventmembers";
		this.orgDatabase = orgDb;
	}
	public HashMap listMembers(String eventId) {
		String sql = " select col_event,col_member_type,col_member_name,col_member_order,col_user,col_facility,col_group " +
				" from tab_cb_schedule_eventmembers m where m.col_event = ? " +
				" order by col_member_order";

		// Stays null when the event has no member rows; otherwise it holds the three lists under
		// "member", "facility" and "group", any of which may be empty.
		HashMap hashMap = null;
		Cursor cursor = null;
		try {
            cursor = database.rawQuery(sql, new String[] { eventId });
			if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
				hashMap = new HashMap();
				List userList = new ArrayList();
				List facilityList = new ArrayList();
                List groupList = new ArrayList();
				do {
					EventsMemberBean member = new EventsMemberBean();
					member.setEventId(cursor.getString(0));
					// type must not be null, since equals is called on it; rows whose type is not
					// "1", "2" or "3" are read but added to no list.
					String type = cursor.getString(1);
					// The type, name and order columns go into setMobile, setName and setFax,
					// matching the getters that insert writes those columns from.
					member.setMobile(type);
					member.setName(cursor.getString(2));
					member.setFax(cursor.getString(3));

					if (type.equals("1")) {
						member.setMemberId(cursor.getString(4));

                        // Joins the user to its primary group, so the description is the group's
                        // display name while the order comes from the user row.
                        String groupSql =
                                "select g.col_display_name,u.col_order from tab_cb_users u " +
                                        "left join tab_cb_groups g on g.col_master_id=u.col_primary_group_master_id " +
                                        "where u.col_master_id=?";

                        HashMap desAndOrder = queryDisplayInfo(orgDatabase, groupSql, member.getMemberId());
                        // If the lookup found nothing, the map is empty and both values become
                        // null.
                        member.setAccount((String) desAndOrder.get("description"));
                        member.setNote((String) desAndOrder.get("order"));

						userList.add(member);

					} else if (type.equals("3")) {
						member.setDepartment(cursor.getString(5));

                        String fSql = "select col_memo,col_order from " +
                                "tab_cb_facility_facilities where col_master_id=?";
                        // Facility details live in the schedule database, so this lookup uses
                        // database rather than orgDatabase.
                        HashMap desAndOrder = queryDisplayInfo(database, fSql, member.getDepartment());
                        member.setAccount((String) desAndOrder.get("description"));
                        member.setNote((String) desAndOrder.get("order"));
                        facilityList.add(member);
				    } else if (type.equals("2")) {
                        member.setEmail(cursor.getString(6));

                        String sql2 =
                                "select g.col_display_name,g.col_order from " +
                                "tab_cb_groups g where g.col_master_id=?";

                        HashMap desAndOrder = queryDisplayInfo(orgDatabase, sql2, member.getEmail());
                        member.setAccount((String) desAndOrder.get("description"));
                        member.setNote((String) desAndOrder.get("order"));
                        groupList.add(member);
                    }
				} while (cursor.moveToNext());
				hashMap.put("member", userList);
				hashMap.put("facility", facilityList);
                hashMap.put("group", groupList);
            }
		} finally {
			KunaiCommonUtil.closeCursor(cursor);
		}

		return hashMap;
	}

    /**
     * Only the first row is read: column 0 goes under "description" and column 1 under "order", so
     * each query passed in must select those two values in that order. An empty result gives an
     * empty map, never null.
     */
    private HashMap queryDisplayInfo(SQLiteDatabase db, String sql, String masterId) {
        HashMap des = new HashMap();
        Cursor c2 = null;
        try {
            c2 = db.rawQuery(sql, new String[] { masterId });
            if (!KunaiCommonUtil.isCursorEmpty(c2)) {
                des.put("description", c2.getString(0));
                des.put("order", c2.getString(1));
            }
        } finally {
            KunaiCommonUtil.closeCursor(c2);
        }
        return des;
    }

	@Override
	public void add2(Object object) {
		EventsMemberBean bean = (EventsMemberBean)object;
		String sql2 = "insert into tab_cb_schedule_eventmembers(col_event,col_member_type,col_member_name,col_member_order) values (?,?,?,?)";
		Object[] bindArgs2 = new Object[]{bean.getEventId(),bean.getMobile(),bean.getName(),bean.getFax()};
		// col_user, col_group and col_facility are not set here, yet listMembers reads them to
		// look up display info.
		database.execSQL(sql2, bindArgs2);

	}

	@Override
	public long insert(Object object) {
		EventsMemberBean members = (EventsMemberBean) object;

		ContentValues values = new ContentValues();
		values.put("col_event", members.getEventId());
		values.put("col_user", members.getMemberId());
		values.put("col_group", members.getEmail());
		values.put("col_facility", members.getDepartment());
		values.put("col_member_type", members.getMobile());
		values.put("col_member_name", members.getName());
		values.put("col_member_order", members.getFax());

		return database.insert(tableName, null, values);
	}

}
