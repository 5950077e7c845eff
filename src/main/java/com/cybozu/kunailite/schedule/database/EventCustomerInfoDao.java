/*
 * Stores and reads the customer details attached to a schedule event. insert copies nine fields of
 * a ScheduleDetailBean into one row keyed by col_event, and findByEventId reads the same nine
 * columns back into a new bean. Both work through the base class's database handle, and the table
 * name set in the constructor is also what the inherited deleteByEventIds deletes from.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.ScheduleDetailBean;
import com.cybozu.kunailite.schedule.dao.ScheduleDao;

/**
 * EventCustomerInfo用のDAO
 *
 */
public class EventCustomerInfoDao extends AbstractScheduleDao implements ScheduleDao {

    /**
     * コンストラクタ
     *
     * @param db SQLiteなデータベース
     */
    public EventCustomerInfoDao(SQLiteDatabase db) {
        super(db);
        // Set after super so that insert and the inherited deleteByEventIds hit this table; the
        // literal must match the table in findByEventId's SQL.
        tableName = "tab_cb_schedule_eventcustomerinfo";
    }

    @Override
    public long insert(Object object) {
        // Anything other than a ScheduleDetailBean makes this cast throw ClassCastException.
        ScheduleDetailBean eventcustinfoBean = (ScheduleDetailBean) object;

        ContentValues values = new ContentValues();
        values.put("col_event", eventcustinfoBean.getEventId());
        values.put("col_company_name", eventcustinfoBean.getCompanyName());
        values.put("col_zip_code", eventcustinfoBean.getZipCode());
        values.put("col_physical_address", eventcustinfoBean.getPhysicalAddress());
        values.put("col_map", eventcustinfoBean.getMap());
        values.put("col_route", eventcustinfoBean.getRoute());
        values.put("col_route_time", eventcustinfoBean.getRouteTime());
        values.put("col_route_fare", eventcustinfoBean.getRouteFare());
        values.put("col_company_telephone_number", eventcustinfoBean.getCompanyTelephoneNumber());

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return database.insert(tableName, null, values);
    }

    /**
     * 対象のtable内でeventIdが一致するレコードをBeanで返します。
     *
     * @param eventId eventId
     * @return 一致したレコードのBean。存在しない場合はnull
     */
    public ScheduleDetailBean findByEventId(String eventId) {
        String sql = " select col_event,col_company_name,col_zip_code,col_physical_address,col_map,col_route,col_route_time,col_route_fare,col_company_telephone_number from tab_cb_schedule_eventcustomerinfo where col_event=?";

        ScheduleDetailBean eventcustbean = null;
        Cursor cursor = null;
        try {
            // The column order in the select fixes the indexes 0 to 8 read below; a new column
            // must be added in both places.
            cursor = database.rawQuery(sql, new String[]{eventId,});
            // When the cursor is reported empty the bean stays null, which the caller gets as "not
            // found".
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                eventcustbean = new ScheduleDetailBean();
                eventcustbean.setEventId(cursor.getString(0));
                eventcustbean.setCompanyName(cursor.getString(1));
                eventcustbean.setZipCode(cursor.getString(2));
                eventcustbean.setPhysicalAddress(cursor.getString(3));
                eventcustbean.setMap(cursor.getString(4));
                eventcustbean.setRoute(cursor.getString(5));
                eventcustbean.setRouteTime(cursor.getString(6));
                eventcustbean.setRouteFare(cursor.getString(7));
                eventcustbean.setCompanyTelephoneNumber(cursor.getString(8));
            }
        } finally {
            // Runs on every path, including when the query or a read throws, so the cursor is
            // always handed to closeCursor.
            KunaiCommonUtil.closeCursor(cursor);
        }
        return eventcustbean;
    }
}
