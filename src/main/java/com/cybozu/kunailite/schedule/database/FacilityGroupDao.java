/*
 * Inserts facility group rows into the facility group table, taking each row's values from an
 * ItemGroup.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.ItemGroup;
import com.cybozu.kunailite.schedule.dao.ScheduleDao;

public class FacilityGroupDao extends AbstractScheduleDao implements ScheduleDao {

    public FacilityGroupDao(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_facility_facilitygroups";
    }

    /**
     * The ItemGroup id becomes the master id, and its label is stored in the master version
     * column. A null argument throws NullPointerException at getName.
     */
    @Override
    public long insert(Object o) {
        ItemGroup bean = (ItemGroup)o;
        ContentValues values = new ContentValues();
        values.put("col_name", bean.getName());
        values.put("col_order", bean.getOrder());
        values.put("col_master_id", bean.getId());
        values.put("col_master_version", bean.getLabel());
        return database.insert(tableName, null, values);
    }

}
