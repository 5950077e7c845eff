/*
 * Records parent-child nesting between facility groups, as one relation row per NameValue pair.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.NameValue;
import com.cybozu.kunailite.schedule.dao.ScheduleDao;

public class FacilityGroupTreeDao extends AbstractScheduleDao implements ScheduleDao {

    public FacilityGroupTreeDao(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_facility_groupgrouprelations";
    }

    /**
     * The name is the parent group master id and the value is the child. A group stored here as a
     * child is then excluded from FacilityDao.listUngroupedGroups and returned by listChildGroups
     * for its parent.
     */
    @Override
    public long insert(Object o) {
        NameValue bean = (NameValue)o;
        ContentValues values = new ContentValues();
        values.put("col_parent_master_id", bean.getName());
        values.put("col_child_master_id", bean.getValue());
        return database.insert(tableName, null, values);
    }

}
