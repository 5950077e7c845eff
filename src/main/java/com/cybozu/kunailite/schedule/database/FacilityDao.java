/*
 * Writes facility rows and queries the facility, facility-group, relation and profile tables to
 * build selectable lists. Facilities come back as CheckBoxBean with key as master id, value as
 * display name, extraA as memo and group id 4. Groups come back with key, name and group id 2.
 * Membership is resolved through the facility-group relations table, and nesting through the
 * group-group relations table. When alwaysApprovalRequest is true, the search and list methods
 * drop any facility whose profile row has col_approval_required = 1.
 */
package com.cybozu.kunailite.schedule.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.NamedItemBean;
import com.cybozu.kunailite.schedule.dao.ScheduleDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FacilityDao extends AbstractScheduleDao implements ScheduleDao{

    public FacilityDao(SQLiteDatabase database) {
        super(database);
        this.tableName = "tab_cb_facility_facilities";
    }

    /**
     * The NamedItemBean fields map to columns: name to display name, description to memo, facility
     * code to code, id to master id and version to master version. A null argument throws
     * NullPointerException at the first getter.
     */
    @Override
    public long insert(Object o) {
        NamedItemBean bean = (NamedItemBean)o;
        ContentValues values = new ContentValues();
        values.put("col_display_name", bean.getName());
        values.put("col_memo", bean.getDescription());
        values.put("col_order", bean.getOrder());
        values.put("col_code", bean.getFacilityCode());
        values.put("col_master_id", bean.getId());
        values.put("col_master_version", bean.getVersion());
        return database.insert(tableName, null, values);
    }
    
    /**
     * Matches the key as a substring of the facility name, the memo or the name of any group the
     * facility is related to. The LEFT JOINs keep facilities that have no group, so those can
     * still match on name or memo.
     */
    public List searchFacilities(String key, boolean alwaysApprovalRequest) {
        ArrayList list = new ArrayList();
        Cursor cursor = null;
        try {
            String SEARCH_SQL = "select f.col_master_id,f.col_display_name,f.col_memo as facility_name "
                    + "from tab_cb_facility_facilities f LEFT JOIN tab_cb_facility_facilitygrouprelations r on r.col_facility_master_id = f.col_master_id "
                    + "LEFT JOIN tab_cb_facility_facilitygroups g on g.col_master_id = r.col_facility_group_master_id "
                    + "where (f.col_display_name like ? or f.col_memo like ? or g.col_name like ?)";
            // The filter is appended after the parenthesised OR condition, so it is ANDed with the
            // whole match. Without those parentheses it would bind only to the last LIKE. The same
            // clause text is used by both list methods below.
            if (alwaysApprovalRequest)
                SEARCH_SQL = SEARCH_SQL + " and not exists (select fp.col_master_id from tab_cb_facility_profile fp where fp.col_approval_required = 1 and fp.col_master_id=f.col_master_id )";
            // Sorts by display order and breaks ties on _id, so facilities with equal order keep a
            // stable sequence.
            SEARCH_SQL = SEARCH_SQL + " order by f.col_order,f._id asc";
            // The key is wrapped for LIKE, so "room" becomes "%room%". Any % or _ inside the key
            // also act as wildcards. A null key becomes the literal text "%null%" through string
            // concatenation. The same value is bound to all three placeholders.
            String searchString = "%" + key + "%";
            cursor = database.rawQuery(SEARCH_SQL, new String[] {
                searchString, searchString, searchString
            });
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    CheckBoxBean facility = new CheckBoxBean();
                    facility.setKey(cursor.getString(0));
                    facility.setValue(cursor.getString(1));
                    facility.setExtraA(cursor.getString(2));
                    // Group id 4 tags these entries as facilities, while group entries returned
                    // below use 2.
                    facility.setGroupId(4);
                    list.add(facility);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return list;
    }

    /**
     * The inner JOIN keeps only facilities with a relation row for exactly this group id.
     * Facilities in the group's child groups are not included. Results are sorted by col_order
     * only, so facilities with the same order value have no fixed sequence.
     */
    public List listFacilitiesInGroup(String groupMasterId, boolean alwaysApprovalRequest) {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            String LIST_FACILITIES_IN_GROUP_SQL = "select f.col_master_id,f.col_display_name,f.col_memo as facility_name "
                    + "from tab_cb_facility_facilities f JOIN tab_cb_facility_facilitygrouprelations r on f.col_master_id=r.col_facility_master_id where r.col_facility_group_master_id=?";
            if (alwaysApprovalRequest)
                LIST_FACILITIES_IN_GROUP_SQL = LIST_FACILITIES_IN_GROUP_SQL + " and not exists (select fp.col_master_id from tab_cb_facility_profile fp where fp.col_approval_required = 1 and fp.col_master_id=f.col_master_id )";
            LIST_FACILITIES_IN_GROUP_SQL = LIST_FACILITIES_IN_GROUP_SQL + " order by f.col_order asc";
            cursor = database.rawQuery(LIST_FACILITIES_IN_GROUP_SQL, new String[] {
                groupMasterId
            });
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    CheckBoxBean facility = new CheckBoxBean();
                    facility.setKey(cursor.getString(0));
                    facility.setValue(cursor.getString(1));
                    facility.setExtraA(cursor.getString(2));
                    facility.setGroupId(4);
                    arrayList.add(facility);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return arrayList;
    }

    /**
     * Returns facilities that have no row at all in the facility-group relations table. The SQL
     * has no ORDER BY, so row order is whatever SQLite produces. The trailing space in the base
     * query separates it from the appended " and not exists" filter.
     */
    public List listFacilitiesWithoutGroup(boolean alwaysApprovalRequest) {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            String LIST_FACILITIES_WITHOUT_GROUP_SQL = "select f.col_master_id,f.col_display_name,f.col_memo from tab_cb_facility_facilities f where not exists " +
            		"(select fgr.col_facility_master_id from tab_cb_facility_facilitygrouprelations fgr WHERE fgr.col_facility_master_id=f.col_master_id) ";
            if(alwaysApprovalRequest)
                LIST_FACILITIES_WITHOUT_GROUP_SQL = LIST_FACILITIES_WITHOUT_GROUP_SQL + " and not exists (select fp.col_master_id from tab_cb_facility_profile fp where fp.col_approval_required = 1 and fp.col_master_id=f.col_master_id )";
            cursor = database.rawQuery(LIST_FACILITIES_WITHOUT_GROUP_SQL, null);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    CheckBoxBean facility = new CheckBoxBean();
                    facility.setKey(cursor.getString(0));
                    facility.setValue(cursor.getString(1));
                    facility.setExtraA(cursor.getString(2));
                    facility.setGroupId(4);
                    arrayList.add(facility);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return arrayList;
    }

    /**
     * Returns only the direct children of the given group, sorted by group order. The join
     * condition sits in the WHERE clause, which gives the same rows as an ON clause for this inner
     * join.
     */
    public List listChildGroups(String groupMasterId) {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            String LIST_CHILD_GROUPS_SQL = "select g.col_master_id, g.col_name "
                    + "from tab_cb_facility_facilitygroups g JOIN tab_cb_facility_groupgrouprelations r "
                    + "where g.col_master_id = r.col_child_master_id and r.col_parent_master_id=? order by g.col_order asc";
            cursor = database.rawQuery(LIST_CHILD_GROUPS_SQL, new String[] {
                groupMasterId
            });
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    CheckBoxBean childGroup = new CheckBoxBean();
                    childGroup.setKey(cursor.getString(0));
                    childGroup.setValue(cursor.getString(1));
                    childGroup.setGroupId(2);
                    arrayList.add(childGroup);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return arrayList;
    }

    /**
     * Returns groups that never appear as a child in the group-group relations table, that is, the
     * top level of the group tree. The query has no ORDER BY.
     */
    public List listUngroupedGroups() {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = null;
        try {
            String LIST_UNGROUPED_GROUP_SQL = "select g.col_master_id,g.col_name from tab_cb_facility_facilitygroups g where not exists " +
            		"(select _id from tab_cb_facility_groupgrouprelations r where g.col_master_id=r.col_child_master_id)";
            cursor = database.rawQuery(LIST_UNGROUPED_GROUP_SQL, null);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    CheckBoxBean facilityGroup = new CheckBoxBean();
                    facilityGroup.setKey(cursor.getString(0));
                    facilityGroup.setValue(cursor.getString(1));
                    facilityGroup.setGroupId(2);
                    arrayList.add(facilityGroup);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return arrayList;
    }

    /**
     * In SQL, DISTINCT applies to the whole selected row, not only to the parenthesised column. A
     * master id stored with two different versions therefore comes back twice, once per (id,
     * version) pair.
     */
    public List listFacilityIds() {
        ArrayList list = new ArrayList();
        Cursor c = null;
        try {
            String QUERY = "select distinct(col_master_id),col_master_version from tab_cb_facility_facilities";
            c = database.rawQuery(QUERY, null);
            if (!KunaiCommonUtil.isCursorEmpty(c)) {
                do {
                    NamedItemBean bean = new NamedItemBean();
                    bean.setId(c.getString(0));
                    bean.setVersion(c.getString(1));
                    list.add(bean);
                } while (c.moveToNext());                
            }
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
        return list;
    }

    /**
     * Returns null, not an empty list, when the id list is empty.
     */
    public List listFacilitiesByMasterIds(List facilityMasterIds) {
        if (KunaiCommonUtil.isCollectionEmpty(facilityMasterIds))
            return null;
        ArrayList list = new ArrayList();
        String LIST_CHILD_GROUPS_SQL = "select f.col_master_id,f.col_display_name,f.col_memo as facility_name "
                   + "from tab_cb_facility_facilities f where ";
        // One OR condition per master id; ids are passed as bind arguments
        ArrayList args = new ArrayList();
        // Each non-null id adds "col_master_id = ? or " and one bind argument, so the argument
        // count always equals the number of placeholders. A null id adds its condition with no
        // placeholder and no argument.
        for (Iterator iterator = facilityMasterIds.iterator(); iterator.hasNext(); ) {
            String masterId = (String)iterator.next();
            if (masterId == null) {
                LIST_CHILD_GROUPS_SQL = LIST_CHILD_GROUPS_SQL + "col_master_id = null or ";
            } else {
                LIST_CHILD_GROUPS_SQL = LIST_CHILD_GROUPS_SQL + "col_master_id = ? or ";
                args.add(masterId);
            }
        }
        // Cuts the final "or " (3 characters). For ids ["a","b"] the clause becomes "col_master_id
        // = ? or col_master_id = ? " before the ORDER BY is appended.
        LIST_CHILD_GROUPS_SQL = LIST_CHILD_GROUPS_SQL.substring(0, LIST_CHILD_GROUPS_SQL.length() - 3);
        LIST_CHILD_GROUPS_SQL = LIST_CHILD_GROUPS_SQL + " order by f.col_order,f._id asc";
        Cursor cursor = null;
        try {
            // The sized array makes toArray return a real String[], which rawQuery needs for its
            // bind arguments.
            cursor = database.rawQuery(LIST_CHILD_GROUPS_SQL, (String[]) args.toArray(new String[args.size()]));
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    CheckBoxBean member = new CheckBoxBean();
                    member.setKey(cursor.getString(0));
                    member.setValue(cursor.getString(1));
                    member.setExtraA(cursor.getString(2));
                    member.setGroupId(4);
                    list.add(member);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return list;
    }
    
    /**
     * Returns null for an empty array, and a null array throws NullPointerException at its length.
     * This method also returns null rather than an empty list when no row matches. The beans it
     * builds have only key and value set, with no extraA and no group id.
     */
    public ArrayList findFacilitiesByIds(String[] facilityIds)
    {
        if (facilityIds.length == 0)
            return null;
        Cursor cursor = null;
        ArrayList list = null;
        try
        {
            StringBuilder sb = new StringBuilder("SELECT col_display_name,col_master_id FROM tab_cb_facility_facilities WHERE col_master_id IN (");
            for (int i = 0; i < facilityIds.length; i++)
                sb.append("?,");            
            // One "?," is appended per id and the last comma is removed, so three ids give "IN
            // (?,?,?)". The array itself is then passed as the bind arguments.
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
            cursor = database.rawQuery(sb.toString(), facilityIds);
            if (!KunaiCommonUtil.isCursorEmpty(cursor))
            {
                list = new ArrayList();
                do
                {
                    CheckBoxBean facility = new CheckBoxBean();
                    // This select lists the name first and the master id second, the reverse of
                    // the other queries in this class, so the column indexes are swapped here.
                    facility.setValue(cursor.getString(0));
                    facility.setKey(cursor.getString(1));
                    list.add(facility);
                } while (cursor.moveToNext());
            }
        }
        finally
        {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return list;
    }

}
