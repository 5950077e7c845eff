/*
 * Stores per-module icon records (module id, icon path, icon type) in
 * tab_cb_applications_icon_info. The lookup by module and the lookup of all rows share one private
 * query builder that maps each row to an IconInfo. replace deletes the stored record for the same
 * module id and icon type before inserting the new one.
 */
package com.cybozu.kunailite.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.base.model.IconInfo;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class IconInfoTable extends BaseDao {
    public IconInfoTable(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_applications_icon_info";
    }

    public long insertIcon(IconInfo iconInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("col_module_id", iconInfo.getModuleId());
        contentValues.put("col_icon_path", iconInfo.getIconPath());
        contentValues.put("col_icon_type", Integer.valueOf(iconInfo.getIconType()));
        // Unlike SQLiteDatabase.insert, insertOrThrow throws an SQLException on failure rather
        // than returning -1, so callers of insertIcon and replace see the error.
        return this.database.insertOrThrow(this.tableName, null, contentValues);
    }

    @Override // com.cybozu.kunailite.common.database.BaseDao
    public long insert(Object obj) {
        return insertIcon((IconInfo) obj);
    }

    public List findByModuleId(String moduleId) {
        return queryIcons(moduleId);
    }

    public List findAll() {
        return queryIcons(null);
    }

    /**
     * Returns null, not an empty list, when no row comes back, so callers must check for null.
     * findAll passes null here as the module id.
     */
    private List queryIcons(String moduleId) {
        ArrayList list = null;
        Cursor cursor = null;
        String sql = "select col_module_id,col_icon_path,col_icon_type from tab_cb_applications_icon_info";
        String[] args;
        // When h.e(moduleId) is false, the query is narrowed with a bound where clause on
        // col_module_id. Otherwise no arguments are bound and every row is read.
        if (!h.e(moduleId)) {
            sql = sql.concat(" where col_module_id =?");
            args = new String[]{moduleId};
        } else {
            args = null;
        }
        try {
            cursor = this.database.rawQuery(sql, args);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                list = new ArrayList();
                do {
                    IconInfo iconInfo = new IconInfo();
                    // Column positions follow the select list: 0 is the module id, 1 the path and
                    // 2 the icon type.
                    iconInfo.setModuleId(cursor.getString(0));
                    iconInfo.setIconPath(cursor.getString(1));
                    iconInfo.setIconType(cursor.getInt(2));
                    list.add(iconInfo);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return list;
    }

    public void replace(IconInfo iconInfo) {
        if (iconInfo != null) {
            String moduleId = iconInfo.getModuleId();
            int iconType = iconInfo.getIconType();
            // If h.e(moduleId) is true, the delete is skipped and the icon is only inserted. The
            // icon type is bound as text, so type 2 becomes "2".
            if (!h.e(moduleId)) {
                this.database.delete(this.tableName, "col_module_id=? and col_icon_type=?", new String[]{moduleId, iconType + ""});
            }
            insertIcon(iconInfo);
        }
    }
}
