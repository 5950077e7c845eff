/*
 * Reads users, groups, personal groups, frequent entries and facility links from the tab_cb_*
 * SQLite tables and turns each row into a CheckBoxBean, or into a ContactGroup or ContactInfo for
 * detail lookups. Group lists that share a two-column shape go through the private queryBeans
 * helper; the other methods repeat the same query, do-while and close-in-finally pattern inline.
 * The only shared state is the SQLiteDatabase passed to the constructor, which every method reads
 * and none closes. User lists set group id 1 on their beans, except getUserNamesByIds, which sets
 * none; group lists set 2, and group search hits set 3.
 */
package com.cybozu.kunailite.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.bean.ContactInfo;
import com.cybozu.kunailite.common.bean.ContactGroup;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.List;

import helper.ApiParameterWriter;

/**
 * Reads the checkbox-list tables and turns rows into CheckBoxBean, ContactInfo or ContactGroup
 * objects. Every query binds its values through ? placeholders, and every method closes its cursor
 * in a finally block, so the cursor is released even when a read throws.
 */
public class CheckBoxDao {

    /**
     * Every query in the class runs on this connection. This class never opens or closes it, so
     * its lifetime belongs to whoever passes it in.
     */
    private SQLiteDatabase database;

    /**
     * Stores db exactly as given. A null db only fails when a method first calls rawQuery on it.
     */
    public CheckBoxDao(SQLiteDatabase db) {
        database = db;
    }



    /**
     * Shared builder for queries whose first two columns are an id and a display name. Each row
     * becomes a CheckBoxBean, keyed from keyIndex and valued from valueIndex. Every bean gets the
     * same position and extraA and group id 2, so callers can attach one section title to the
     * whole list.
     */
    private List queryBeans(String sql, String[] args,
                            int keyIndex, int valueIndex, int position, String extraA) {
        List beans = new ArrayList();
        Cursor cursor = null;
        try {
            // args may be null, which the group queries without placeholders rely on.
            cursor = database.rawQuery(sql, args);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                // Reads the current row before moving, then advances with moveToNext until it
                // returns false, so every row is read exactly once.
                do {
                    CheckBoxBean bean = new CheckBoxBean();
                    bean.setKey(cursor.getString(keyIndex));
                    bean.setValue(cursor.getString(valueIndex));
                    bean.setPosition(position);
                    bean.setExtraA(extraA);
                    bean.setGroupId(2);
                    beans.add(bean);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        // When no rows match, the result is an empty list, never null.
        return beans;
    }

    /**
     * Lists the direct children of group id, ordered by col_order. The JOIN has no ON clause; the
     * WHERE condition does the matching, so SQLite filters the cross product down to relation rows
     * whose parent is id.
     */
    public List getChildGroups(String id, int position, String title) {
        final String sql = " select g.col_master_id, g.col_display_name "
            + "from tab_cb_groups g "
            + "JOIN tab_cb_groupgrouprelations r "
            + " where g.col_master_id = r.col_child_master_id and r.col_parent_master_id = ? "
            + "order by g.col_order asc";
        // Indexes 0 and 1 match the select order of col_master_id and col_display_name; they are
        // the same values as the key and value constants.
        return queryBeans(sql, new String[]{id}, 0, 1, position, title);
    }

    /**
     * Column indexes for the id and display name. Every query that reads them through these
     * constants selects those two columns first.
     */
    private static final int key = 0, value = 1;

    /**
     * Returns the group whose col_master_id equals the user's col_primary_group_master_id. An
     * unknown user, or a primary id with no matching group, gives an empty list.
     */
    public List getUserPrimaryGroup(String userId, int position,
            String title) {
        String sql = " select g.col_master_id, g.col_display_name "
                + "from tab_cb_groups g JOIN tab_cb_users u "
                + "where u.col_master_id=? and "
                + "u.col_primary_group_master_id = g.col_master_id "
                + "order by g.col_order asc";
        return queryBeans(sql, new String[] { userId }, key, value, position,
                title);
    }

    /**
     * Lists groups that never appear as a child in tab_cb_groupgrouprelations, meaning groups with
     * no parent. The SQL binds nothing, so null args are passed.
     */
    public List getUngroupedGroups(int position, String title) {
        String sql = " select g.col_master_id,g.col_display_name "
                + "from tab_cb_groups g "
                + "where  not exists "
                + "(select _id from tab_cb_groupgrouprelations r "
                + "where g.col_master_id=r.col_child_master_id)";
        return queryBeans(sql, null, key, value, position, title);
    }

    /**
     * Lists members of groupId as user beans. ExtraA holds that group's name and ExtraB holds the
     * user's primary group name. Because of the LEFT JOINs, either name is null when no group row
     * matches.
     */
    public List getUsersInGroup(String groupId) {
        List<CheckBoxBean> users = new ArrayList<>();
        String sql = " select u.col_master_id,u.col_display_name as user_name, "
            + "g.col_display_name as group_name, "
            + "pg.col_display_name as pgroup_name "
            + "from tab_cb_users u "
            + "JOIN tab_cb_usergrouprelations r on u.col_master_id=r.col_user_master_id "
            + "LEFT JOIN tab_cb_groups g on g.col_master_id=r.col_group_master_id "
            + "LEFT JOIN tab_cb_groups pg on "
            + "pg.col_master_id=u.col_primary_group_master_id "
            + "where r.col_group_master_id=? order by u.col_order asc";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{groupId});
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    CheckBoxBean checkBoxBean = new CheckBoxBean();
                    // Columns are 0 id, 1 user_name, 2 group_name, 3 pgroup_name, following the
                    // select order.
                    checkBoxBean.setKey(cursor.getString(0));
                    checkBoxBean.setValue(cursor.getString(1));
                    checkBoxBean.setExtraA(cursor.getString(2));
                    checkBoxBean.setExtraB(cursor.getString(3));
                    checkBoxBean.setGroupId(1);
                    users.add(checkBoxBean);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return users;
    }

    /**
     * Lists the users of the personal group groupId, with ExtraA holding that group's name. Unlike
     * getUsersInGroup, there is no primary group column, so ExtraB is left unset.
     */
    public List getUsersInMyGroup(String groupId) {
        List<CheckBoxBean> users = new ArrayList<>();
        String sql = " select u.col_master_id,u.col_display_name as user_name, "
            + "g.col_display_name as group_name "
            + "from tab_cb_users u "
            + "JOIN tab_cb_usermygrouprelations r " +
            "on u.col_master_id=r.col_user_master_id "
            + "LEFT JOIN tab_cb_mygroups g on g.col_master_id=r.col_mygroup_master_id "
            + "where r.col_mygroup_master_id=? order by u.col_order asc";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[]{groupId});
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    CheckBoxBean checkBoxBean = new CheckBoxBean();
                    checkBoxBean.setKey(cursor.getString(0));
                    checkBoxBean.setValue(cursor.getString(1));
                    checkBoxBean.setExtraA(cursor.getString(2));
                    checkBoxBean.setGroupId(1);
                    users.add(checkBoxBean);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return users;
    }

    /**
     * Fills a ContactGroup with one user's profile fields. Only the first result row is read.
     */
    public ContactGroup getUserDetail(String userId) {
        ContactGroup contactInfo = new ContactGroup();
        // When h.e(userId) is true, the method returns a ContactGroup with nothing set and runs no
        // query.
        if (androidx.core.app.h.e(userId)) {
            return contactInfo;
        }
        // The user id is stored in the first-name field, so callers can read it back even when no
        // row is found.
        contactInfo.setFirstName(userId);
        Cursor cursor = null;
        try {

            cursor = database
                    .rawQuery(
                            "select A.col_display_name,A.col_reading,"
                            + "B.col_display_name as group_name,"
                            + "A.col_email_address,A.col_memo,"
                            + "A.col_title,A.col_phone_number,A.col_url"
                            + " from tab_cb_users A"
                            + " left join tab_cb_groups B"
                            + " on (A.col_primary_group_master_id"
                            + " = B.col_master_id) where A.col_master_id = ?",
                            new String[] { userId });

            // Fields are filled by column position: display name goes to LastName, reading to
            // CompanyName, primary group name to Website, email to Title, memo to Street, title to
            // City, phone to ZipCode and url to State. Callers must read the values through this
            // mapping.
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                contactInfo.setLastName(cursor.getString(0));
                contactInfo.setCompanyName(cursor.getString(1));
                contactInfo.setWebsite(cursor.getString(2));
                contactInfo.setTitle(cursor.getString(3));
                contactInfo.setStreet(cursor.getString(4));
                contactInfo.setCity(cursor.getString(5));
                contactInfo.setZipCode(cursor.getString(6));
                contactInfo.setState(cursor.getString(7));
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return contactInfo;
    }

    /**
     * Lists groups that have a row in tab_cb_frequentgroups, ordered by col_order, with group id 2
     * from queryBeans.
     */
    public List getFrequentGroups(int position, String title) {
        String sql = " select g.col_master_id,g.col_display_name "
                + "from tab_cb_groups g "
                + "JOIN tab_cb_frequentgroups f "
                + "where  g.col_master_id=f.col_group_master_id order by g.col_order asc";

        return queryBeans(sql, null, key, value, position, title);
    }

    /**
     * Lists frequent users, built the same way as the beans in getUsersInGroup.
     */
    public List getFrequentUsers() {
        List<CheckBoxBean> frequentGroup = new ArrayList<>();
        // The inner JOIN on tab_cb_usergrouprelations drops frequent users who belong to no group.
        // GROUP BY u.col_master_id then keeps one row per user even when that user has several
        // memberships. In that case, group_name comes from one of that user's group rows, chosen
        // by SQLite.
        String sql = " select u.col_master_id,"
            + "u.col_display_name as user_name, "
            + "g.col_display_name as group_name, "
            + "pg.col_display_name as pgroup_name "
            + "from tab_cb_users u "
            + "JOIN tab_cb_frequentusers f "
            + "JOIN tab_cb_usergrouprelations r "
            + "on u.col_master_id=r.col_user_master_id "
            + "LEFT JOIN tab_cb_groups g "
            + "on g.col_master_id=r.col_group_master_id "
            + "LEFT JOIN tab_cb_groups pg on "
            + "pg.col_master_id=u.col_primary_group_master_id "
            + "where u.col_master_id=f.col_user_master_id "
            + "group by u.col_master_id order by u.col_order asc";


        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    CheckBoxBean checkBoxBean = new CheckBoxBean();
                    checkBoxBean.setKey(cursor.getString(0));
                    checkBoxBean.setValue(cursor.getString(1));
                    checkBoxBean.setExtraA(cursor.getString(2));
                    checkBoxBean.setExtraB(cursor.getString(3));
                    checkBoxBean.setGroupId(1);
                    frequentGroup.add(checkBoxBean);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return frequentGroup;
    }

    /**
     * Column indexes 2 and 3 used after key and value. In searchUsers they point at group_name and
     * pgroup_name; in searchGroups, index 2 points at col_memo.
     */
    private static final int fullNameIndex_2 = 2, fullNameIndex_3 = 3;

    /**
     * A user matches when term appears in the user's display name or memo, or in the display name
     * or memo of any group, primary group or personal group they are linked to.
     */
    public List searchUsers(String term) {
        List<CheckBoxBean> users = new ArrayList<>();
        // The LEFT JOINs keep users with no links, so they can still match on their own name or
        // memo. GROUP BY collapses the extra rows that several links produce, leaving one bean per
        // user. Results are sorted by col_order, with ties broken by _id.
        String sql = "select u.col_master_id,"
            + "u.col_display_name as user_name, "
            + "g.col_display_name as group_name, "
            + "pg.col_display_name as pgroup_name "
            + "from tab_cb_users u "
            + "LEFT JOIN tab_cb_usergrouprelations r "
            + "on u.col_master_id=r.col_user_master_id "
            + "LEFT JOIN tab_cb_groups g "
            + "on g.col_master_id=r.col_group_master_id "
            + "LEFT JOIN tab_cb_groups pg "
            + "on pg.col_master_id=u.col_primary_group_master_id "
            + "LEFT JOIN tab_cb_usermygrouprelations mr "
            + "on u.col_master_id=mr.col_user_master_id "
            + "LEFT JOIN tab_cb_mygroups mg "
            + "on mg.col_master_id=mr.col_mygroup_master_id "
            + "where u.col_display_name like ? "
            + "or g.col_display_name like ? "
            + "or pg.col_display_name like ? "
            + "or mg.col_display_name like ? "
            + "or u.col_memo like ? "
            + "or g.col_memo like ? "
            + "or pg.col_memo like ? "
            + "or mg.col_memo like ? "
            + "group by u.col_master_id "
            + "order by u.col_order,u._id asc";

        Cursor cursor = null;
        try {
            // Each LIKE gets the term wrapped in percent signs; for example, term "abc" becomes
            // "%abc%", which matches "xabcx". A null term becomes "%null%".
            String queryTermfullNameIndex_1 = "%" + term + "%";
            String queryTermfullNameIndex_2 = "%" + term + "%";
            String queryTermfullNameIndex_3 = "%" + term + "%";
            String queryTermfullNameIndex_4 = "%" + term + "%";
            String queryTermfullNameIndex_5 = "%" + term + "%";
            String queryTermfullNameIndex_6 = "%" + term + "%";
            String queryTermfullNameIndex_7 = "%" + term + "%";
            String queryTermfullNameIndex_8 = "%" + term + "%";
            // Eight values for the eight ? placeholders, bound in order. All eight are the same
            // string.
            cursor = database.rawQuery(sql, new String[]{
                    queryTermfullNameIndex_1,
                    queryTermfullNameIndex_2,
                    queryTermfullNameIndex_3,
                    queryTermfullNameIndex_4,
                    queryTermfullNameIndex_5,
                    queryTermfullNameIndex_6,
                    queryTermfullNameIndex_7,
                    queryTermfullNameIndex_8});
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    CheckBoxBean checkBoxBean = new CheckBoxBean();
                    checkBoxBean.setKey(cursor.getString(key));
                    checkBoxBean.setValue(cursor.getString(value));
                    checkBoxBean.setExtraA(cursor.getString(fullNameIndex_2));
                    checkBoxBean.setExtraB(cursor.getString(fullNameIndex_3));
                    checkBoxBean.setGroupId(1);
                    users.add(checkBoxBean);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return users;
    }

    /**
     * Matches groups whose display name or memo contains term. The result is not ordered and uses
     * group id 3.
     */
    public List searchGroups(String term) {
        List<CheckBoxBean> groups = new ArrayList<>();
        String sql = "select g.col_master_id, "
            + "g.col_display_name, "
            + "g.col_memo "
            + "from tab_cb_groups g "
            +"where g.col_display_name like ? "
            +"or g.col_memo like ?";

        Cursor cursor = null;
        try {
            String queryTermfullGroupIndex_1 = "%" + term + "%";
            String queryTermfullGroupIndex_2 = "%" + term + "%";
            cursor = database.rawQuery(sql, new String[]{queryTermfullGroupIndex_1,
                    queryTermfullGroupIndex_2});
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    CheckBoxBean checkBoxBean = new CheckBoxBean();
                    checkBoxBean.setKey(cursor.getString(key));
                    checkBoxBean.setValue(cursor.getString(value));
                    // fullNameIndex_2 is column 2, which here is g.col_memo, so ExtraA holds the
                    // group's memo.
                    checkBoxBean.setExtraA(cursor.getString(fullNameIndex_2));
                    checkBoxBean.setGroupId(3);
                    groups.add(checkBoxBean);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return groups;
    }


    /**
     * The comma join plus GROUP BY returns each personal group once, and only if it has at least
     * one user relation; groups with no users are left out.
     */
    public List getMyGroupsWithUsers(int position, String title) {
        List<CheckBoxBean> groups = new ArrayList<>();
        String sql = " select g.col_master_id, "
                + "g.col_display_name from tab_cb_mygroups g "
                + ",tab_cb_usermygrouprelations rb "
                + "where g.col_master_id = rb.col_mygroup_master_id "
                + "group by g.col_master_id order by g.col_order asc";

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    sql, null);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    CheckBoxBean checkBoxBean = new CheckBoxBean();
                    checkBoxBean.setKey(cursor.getString(0));
                    checkBoxBean.setValue(cursor.getString(1));
                    checkBoxBean.setPosition(position);
                    checkBoxBean.setExtraA(title);
                    checkBoxBean.setGroupId(2);
                    // Marks each bean as selected once; getFacilityMyGroups does the same.
                    // queryBeans does not, which is why these two methods build their beans
                    // inline.
                    checkBoxBean.setSelectedOnce(true);
                    groups.add(checkBoxBean);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return groups;
    }

    /**
     * Like getMyGroupsWithUsers, but keeps only personal groups that have at least one row in
     * tab_cb_facilitiesmygrouprelations.
     */
    public List getFacilityMyGroups(int position, String title) {
        List<CheckBoxBean> groups = new ArrayList<>();

        String sql = " select g.col_master_id, "
            + "g.col_display_name from tab_cb_mygroups g"
            + ",tab_cb_facilitiesmygrouprelations rb "
            + "where g.col_master_id = rb.col_group_master_id "
            + "group by g.col_master_id order by g.col_order asc";

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    sql, null);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    CheckBoxBean checkBoxBean = new CheckBoxBean();
                    checkBoxBean.setKey(cursor.getString(0));
                    checkBoxBean.setValue(cursor.getString(1));
                    checkBoxBean.setPosition(position);
                    checkBoxBean.setExtraA(title);
                    checkBoxBean.setGroupId(2);
                    checkBoxBean.setSelectedOnce(true);
                    groups.add(checkBoxBean);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return groups;
    }

    /**
     * Returns the plain display names of every group the user belongs to, as strings rather than
     * beans.
     */
    public ArrayList getUserGroupNames(String userId) {
        ArrayList userGroup = new ArrayList();
        Cursor cursor = null;
        try {

            // When h.e(userId) is true, no query runs. The cursor stays null and an empty list is
            // returned.
            if (!androidx.core.app.h.e(userId)) {
                cursor = database
                        .rawQuery(
                            "select A.col_display_name from"
                                    + " tab_cb_groups A, tab_cb_usergrouprelations B"
                                    + " where A.col_master_id = B.col_group_master_id"
                                    + " and B.col_user_master_id = ?",
                                new String[] { userId });

                if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                    do {
                        String name = cursor.getString(0);
                        userGroup.add(name);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return userGroup;
    }

    /**
     * Returns the facility ids related to groupId, as strings sorted ascending by id.
     */
    public List getFacilityIdsInGroup(String groupId) {
        Cursor cursor = null;
        List userList = new ArrayList();
        try {
            String query = "select col_facility_master_id from tab_cb_facilitiesmygrouprelations rb "
                + "where  rb.col_group_master_id = ?"
                + " order by rb.col_facility_master_id asc ";

            // an unbound parameter is NULL, so a null id matches no rows
            cursor = database.rawQuery(query, groupId == null ? null : new String[]{groupId});

            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    String userId = cursor.getString(0);
                    userList.add(userId);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return userList;
    }

    /**
     * Lists the groups the user belongs to, minus the user's primary group. The NOT EXISTS drops a
     * group when the user's col_primary_group_master_id equals it.
     */
    public List getUserGroupsExcludingPrimary(String userId, int position,
            String title) {
        String sql = " select g.col_master_id,g.col_display_name from "
            + "tab_cb_groups g "
            + "JOIN tab_cb_usergrouprelations ug "
            + "where  g.col_master_id = ug.col_group_master_id and"
            + " ug.col_user_master_id=? and "
            + " not exists(select col_primary_group_master_id "
            + "from tab_cb_users u  where col_master_id=? "
            + "and u.col_primary_group_master_id = g.col_master_id) "
            + "order by g.col_order asc";

        // userId is passed twice because the SQL has two placeholders: one for the membership row
        // and one for the primary group lookup.
        return queryBeans(sql, new String[] { userId, userId }, key, value,
                position, title);
    }

    /**
     * Lists users with no row in tab_cb_usergrouprelations, ordered by col_order, as beans with
     * group id 1 and no extra fields.
     */
    public List getUsersWithoutGroups() {
        List<CheckBoxBean> checkBoxBeanList = new ArrayList<>();
        Cursor cursor = null;

        String sql = " select u.col_master_id,u.col_display_name from "
                + "tab_cb_users u where not exists "
                + " (select _id from tab_cb_usergrouprelations ur "
                + "where u.col_master_id = ur.col_user_master_id)  "
                + "order by u.col_order asc";
        try {
            cursor = database.rawQuery(sql, null);

            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                do {
                    CheckBoxBean checkBoxBean = new CheckBoxBean();
                    checkBoxBean.setKey(cursor.getString(0));
                    checkBoxBean.setValue(cursor.getString(1));
                    checkBoxBean.setGroupId(1);
                    checkBoxBeanList.add(checkBoxBean);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return checkBoxBeanList;
    }

    /**
     * This query selects display name before id, the reverse of the other queries, so these
     * indexes are 0 for the name and 1 for the id.
     */
    private static final int col_display_name = 0, col_master_id = 1;
    /**
     * Looks up display names for a set of user ids, building one placeholder per id. Result order
     * follows SQLite, not the order of userIds.
     */
    public ArrayList getUserNamesByIds(String[] userIds) {
        // An empty array returns null rather than an empty list.
        if (userIds.length == 0) {
            return null;
        }
        ArrayList list = null;

        Cursor cursor = null;
        StringBuilder builder =
                new StringBuilder(
                        "SELECT col_display_name,col_master_id "
                        + "FROM tab_cb_users WHERE col_master_id IN (");
        // Appends "?," once per id. For example, three ids produce "IN (?,?,?," before the
        // trailing comma is trimmed.
        for (String userId : userIds) {
            builder.append("?,");
        }
        // Removes the last comma, which the loop always leaves because userIds is non-empty here;
        // the three-id example becomes "IN (?,?,?".
        builder.deleteCharAt(builder.length() - 1);
        builder.append(")");
        try {
            // userIds doubles as the bind arguments, so their count always equals the number of
            // placeholders.
            cursor = database.rawQuery(builder.toString(), userIds);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                // The list is created only once a row exists, so ids that match no user also lead
                // to a null result.
                list = new ArrayList<>();
                do {
                    CheckBoxBean bean = new CheckBoxBean();
                    bean.setValue(cursor.getString(col_display_name));
                    bean.setKey(cursor.getString(col_master_id));
                    list.add(bean);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }

        return list;
    }

    /**
     * Column positions in getUserDetailsByIds: 0 is user id, 1 is user display name, 2 is primary
     * group name.
     */
    private static final int first_name_index_2 = 0, last_name_index_2 = 1, companyname_index_2 = 2;
    /**
     * Builds one ContactInfo per matching user. FirstName holds the id, LastName the display name
     * and Website the primary group name, which is null when no group matches. Returns null when
     * no row matches.
     */
    public List getUserDetailsByIds(String[] userIds) {
        List arrayList = null;
        Cursor cursor = null;
        StringBuilder builder =
                ApiParameterWriter.newBuilder(
                        "select u.col_master_id, u.col_display_name, g.col_display_name from tab_cb_users u "
                        + "left join tab_cb_groups g on "
                        + "u.col_primary_group_master_id = g.col_master_id where (");
        // Adds "u.col_master_id=? or " for every id but the last, and the closing clause adds the
        // last one. For three ids this gives "(u.col_master_id=? or u.col_master_id=? or
        // u.col_master_id=?)".
        for (int i = 0; i < userIds.length - 1; i++) {
            builder.append("u.col_master_id=? or ");
        }
        builder.append("u.col_master_id=?)");

        try {
            cursor = database.rawQuery(builder.toString(), userIds);

            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                arrayList = new ArrayList();
                do {
                    ContactInfo bean = new ContactInfo();
                    bean.setFirstName(cursor.getString(first_name_index_2));
                    bean.setLastName(cursor.getString(last_name_index_2));
                    bean.setWebsite(cursor.getString(companyname_index_2));
                    arrayList.add(bean);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return arrayList;
    }

}
