/*
 * Stores and reads event menu strings, one row per menu, in the event menu table. insertMenus
 * writes each given string as its own row. insert adds a row with a null menu after rejecting a
 * null bean. listMenus returns every stored menu string in ascending _id order.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.PlaceholderBean;
import com.cybozu.kunailite.schedule.dao.ScheduleDao;

import java.util.ArrayList;
import java.util.List;

public class EventMenuDao extends AbstractScheduleDao implements ScheduleDao {

    public EventMenuDao(SQLiteDatabase database) {
        super(database);
        tableName = "tab_cb_schedule_eventmenus";
    }

    /**
     * Each array element becomes a separate row, with no duplicate check, so passing the same
     * array twice stores every menu twice. A null array throws NullPointerException when its
     * length is read, and an empty array inserts nothing.
     */
    public void insertMenus(String[] menus) {
        String[] menuArray = menus;
        int count = menuArray.length;
        for (int i = 0; i < count; i++) {
            String menu = menuArray[i];
            ContentValues values = new ContentValues();
            values.put("col_menu", menu);
            database.insert(tableName, null, values);        
        }
    }

    @Override
    public long insert(Object o) {
        PlaceholderBean bean = (PlaceholderBean)o;
        ContentValues values = new ContentValues();
        if (bean == null) {
            throw new NullPointerException();
        }
        // No menu text is taken from the bean; the row is stored with a null menu
        values.put("col_menu", (String) null);
        return database.insert(tableName, null, values);
    }

    public List listMenus() {
        ArrayList rs = new ArrayList();
        Cursor cursor = null;
        try {
            String sql = "select col_menu from tab_cb_schedule_eventmenus order by _id asc";
            cursor = database.rawQuery(sql, null);
            // The do-while reads the current row before advancing, so it assumes the emptiness
            // check leaves the cursor on the first row. An empty table gives an empty list, not
            // null.
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    rs.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            KunaiCommonUtil.closeCursor(cursor);
        }
        return rs;
    }
}
