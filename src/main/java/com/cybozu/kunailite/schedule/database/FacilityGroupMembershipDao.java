/*
 * Records which facility belongs to which facility group, as one relation row per NameValue pair.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.NameValue;
import com.cybozu.kunailite.schedule.dao.ScheduleDao;

public class FacilityGroupMembershipDao extends AbstractScheduleDao implements ScheduleDao {

    public FacilityGroupMembershipDao(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_facility_facilitygrouprelations";
    }

    /**
     * The pair's name is the group master id and its value is the facility master id. FacilityDao
     * joins on these columns. This method does no duplicate check, so inserting the same pair
     * twice gives two rows.
     */
    @Override
    public long insert(Object o) {
        NameValue nameValue = (NameValue)o;
        ContentValues values = new ContentValues();
        values.put("col_facility_group_master_id", nameValue.getName());
        values.put("col_facility_master_id", nameValue.getValue());
        return database.insert(tableName, null, values);
    }

}
