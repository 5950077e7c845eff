/*
 * Keeps one profile row per facility master id, holding a version and an approval-required flag.
 * Both save methods upsert: they update the row for the id and insert only when no row was
 * changed. Either method can therefore create the row that the other later fills in. The readers
 * return the (id, version) pairs and the ids flagged with col_approval_required = 1, the same
 * condition FacilityDao's approval filter tests.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.StringFlagBean;

import java.util.ArrayList;
import java.util.List;

public class FacilityProfileDao extends BaseDao
{

    public FacilityProfileDao(SQLiteDatabase database)
    {
        super(database);
        tableName = "tab_cb_facility_profile";
    }

    /**
     * Each TaggedItem carries the master id as entryId and the version as entryKey. The list is
     * empty, not null, when there are no profiles.
     */
    public List listProfiles()
    {
        ArrayList list = new ArrayList();
        String sql = "select col_master_id,col_master_version from tab_cb_facility_profile";
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, null);
            if (!KunaiCommonUtil.isCursorEmpty(cursor))
            {
                do
                {
                    TaggedItem profile = new TaggedItem();
                    profile.setEntryId(cursor.getString(0));
                    profile.setEntryKey(cursor.getString(1));
                    list.add(profile);
                } while (cursor.moveToNext());
            }

        }
        finally
        {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Writes getName as the master id and getDescription as the version.
     */
    public void saveProfile(TaggedItem profile)
    {
        ContentValues values = new ContentValues();
        values.put("col_master_id", profile.getName());
        values.put("col_master_version", profile.getDescription());
        // update returns the number of changed rows, and 0 means no row had this id, so the same
        // values are inserted instead. A row created this way has no approval value written by
        // this method.
        if (database.update(tableName, values, "col_master_id=?", new String[]
        { profile.getName() }) == 0)
            database.insert(tableName, null, values);
    }

    public List listApprovalRequiredIds()
    {
        ArrayList list = new ArrayList();
        String sql = "select col_master_id from tab_cb_facility_profile where col_approval_required = 1";
        Cursor cursor = null;
        try
        {
            cursor = database.rawQuery(sql, null);
            if (!KunaiCommonUtil.isCursorEmpty(cursor))
            {
                do
                {
                    list.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }

        }
        finally
        {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return list;
    }

    /**
     * The flag's value is the facility master id, and isFlag sets whether approval is required.
     */
    public void saveApprovalSetting(StringFlagBean flag)
    {
        ContentValues values = new ContentValues();
        values.put("col_master_id", flag.getValue());
        // Android's SQLite binding stores a Boolean as 1 or 0, so true matches the "= 1" tests in
        // listApprovalRequiredIds and FacilityDao.
        values.put("col_approval_required", Boolean.valueOf(flag
                .isFlag()));
        if (database.update(tableName, values, "col_master_id=?", new String[]
        { flag.getValue() }) == 0)
            database.insert(tableName, null, values);
    }
}
