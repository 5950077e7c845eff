/*
 * Stores calendar entries such as holidays in tab_cb_holidays and reads them back by date or by
 * date range, with the Bookmark bean as the carrier: title holds the content, url the date and
 * position the type ordinal. insert writes that mapping and each query rebuilds beans from it.
 * Types are matched by CalendarEventType ordinal, so reordering that enum's constants changes
 * which stored rows a query finds.
 */
package com.cybozu.kunailite.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.Bookmark;
import com.cybozu.kunailite.common.constant.CalendarEventType;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class HolidayDao extends BaseDao {

    /**
     * Returns only the titles of entries on exactly this date and type, or null when there are
     * none.
     */
    public List getHolidays(String date, CalendarEventType type) {

        List list = null;
        Cursor cursor = null;
        try {
            String sql = "select col_content from tab_cb_holidays where col_date = ? and col_type = ? ";
            cursor = this.database.rawQuery(sql, new String[] {
                date, String.valueOf(type.ordinal())
            });

            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                list = new ArrayList();
                do {
                    Bookmark bean = new Bookmark();
                    bean.setTitle(cursor.getString(0));
                    list.add(bean);
                }
                while (cursor.moveToNext());
            }
            return list;

        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
    }

    public List getHolidaysInRangeByType(String fromDate, String toDate, CalendarEventType type) {
        List list = null;
        Cursor cursor = null;
        try {
            // Both bounds are inclusive, and col_date is compared as stored text, so the results
            // follow the string order of the date values.
            String sql = "select col_content, col_date from tab_cb_holidays where col_date >= ? and col_date <= ? and col_type = ? ";
            cursor = this.database.rawQuery(sql, new String[] {
                fromDate, toDate, String.valueOf(type.ordinal()) 
            });

            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                list = new ArrayList();
                do {
                    Bookmark bean = new Bookmark();
                    bean.setTitle(cursor.getString(0));
                    bean.setUrl(cursor.getString(1));
                    list.add(bean);
                }
                while (cursor.moveToNext());
            }
        }  finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        // Null when no row falls in the range.
        return list;
    }

    public List getHolidaysInRange(String fromDate, String toDate) {
        List list = null;
        Cursor cursor = null;
        try {
            // Same range as getHolidaysInRangeByType but for every type, so each bean also carries
            // its type ordinal in position.
            String sql = "select col_content, col_date, col_type from tab_cb_holidays where col_date >= ? and col_date <= ? ";
            cursor = this.database.rawQuery(sql, new String[] {
                fromDate, toDate
            });

            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                list = new ArrayList();
                do {
                    Bookmark bean = new Bookmark();
                    bean.setTitle(cursor.getString(0));
                    bean.setUrl(cursor.getString(1));
                    bean.setPosition(cursor.getInt(2));
                    list.add(bean);
                }
                while (cursor.moveToNext());
            }
        }  finally {
            KunaiCommonUtil.closeCursor(cursor);
        }

        return list;
    }

    @Override
    public long insert(Object bean) {
        Bookmark bookMark = (Bookmark) bean;
        ContentValues initialValues = new ContentValues();
        initialValues.put("col_date", bookMark.getUrl());
        initialValues.put("col_content", bookMark.getTitle());
        initialValues.put("col_type", Integer.valueOf(bookMark.getPosition()));
        // Unlike the insertOrThrow used by the other DAOs, insert returns -1 on failure instead of
        // throwing, so a failed row shows up only in the return value.
        return this.database.insert(this.tableName, null, initialValues);
    }

    public HolidayDao(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_holidays";
    }
}
