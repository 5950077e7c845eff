/*
 * Stores and queries notifications in tab_cb_notifications and their confirm-pending entries in
 * tab_cb_notification_confirmitems. Each notification travels in a MailRecord whose fields are
 * reused as columns: title is the master id, date is the module id, body is the master version and
 * note is the parent module id. A notification is keyed by the pair of master id and module id,
 * and most lookups, counts, confirms and deletes filter by parent module id. Read methods run a
 * query on the database held by BaseDao, copy rows into MailRecords or strings, and close the
 * cursor in a finally block.
 */
package com.cybozu.kunailite.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.MailRecord;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotificationDao extends BaseDao {

    public NotificationDao(SQLiteDatabase db) {
        super(db);
        // Sets the table that the BaseDao-level operations here use (deleteByParent,
        // deleteNotification, insertNotification, findPagedNotifications); the confirm-item
        // methods name their own table directly.
        this.tableName = "tab_cb_notifications";
    }

    @Override
    public long insert(Object obj) {
        // The cast throws ClassCastException for anything other than a MailRecord; the row is
        // built by insertNotification, and the row id it returns is passed back.
        MailRecord record = (MailRecord)obj;
        return insertNotification(record);
    }

    @Override
    public void add2(Object obj) {
        // Confirm items are stored only as the pair read from the record, title as master id and
        // date as module id.
        MailRecord confirmItem = (MailRecord)obj;
        insertConfirmItem(confirmItem);
    }

    // 通知確認待ちアイテムを追加する。
    public void insertConfirmItem(MailRecord confirmItem) {
        String tableName = "tab_cb_notification_confirmitems";
        ContentValues values = new ContentValues();
        values.put("col_item_master_id", confirmItem.getTitle());
        values.put("col_module_id", confirmItem.getDate());
        this.database.insert(tableName, null, values);
    }

    // 通知確認待ちアイテムを削除する。
    public void deleteConfirmItem(String param, String param2) {
        // Removes every confirm-item row matching both ids; param is bound to the master id and
        // param2 to the module id.
        this.database.delete("tab_cb_notification_confirmitems", "col_item_master_id=? and col_module_id=?", new String[]{param, param2});
    }

    // 親モジュールIDに対応するすべての通知情報を取得する。
    public List findByParent(String paramStr) {
        // DISTINCT over the three selected columns collapses duplicate rows for the same master
        // id, version and module id; readNotification maps them to title, body and date.
        String sql = "select distinct col_item_master_id,col_master_version,col_module_id from tab_cb_notifications where col_module_id_parent=?";
        String[] param = new String[] { paramStr };
        return queryNotifications(sql, param);
    }

    // モジュールIDとマスターIDで通知アイテムを取得する。
    public MailRecord findNotification(String mid, String ver) {
        String sql = "select distinct col_item_master_id,col_master_version,col_module_id from tab_cb_notifications where col_item_master_id=? and col_module_id=?";
        Cursor c = null;
        MailRecord result = null;
        try {
            // The arguments are bound crosswise: ver goes to col_item_master_id and mid to
            // col_module_id, so callers pass the module id first.
            c = this.database.rawQuery(sql, new String[]{ver, mid});
            if (KunaiCommonUtil.isCursorEmpty(c) == false) {
                // Each row overwrites result, so if rows with different versions match, the last
                // row the cursor yields is returned; with no rows the method returns null.
                do {
                    result = readNotification(c);
                } while (c.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
        return result;
    }

    // マスターIDとモジュールIDで確認待ちアイテムが存在するかどうかを判定する。
    public boolean hasConfirmItem(String masterId, String moduleId) {
        String query = "select _id from tab_cb_notification_confirmitems where col_item_master_id = ? and col_module_id=?";
        Cursor c = null;
        try {
            c = this.database.rawQuery(query, new String[]{masterId, moduleId});
            // True when at least one confirm-item row has this master id and module id pair.
            return KunaiCommonUtil.isCursorEmpty(c) == false;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    // マスターIDとモジュールIDで未読アイテムの存在するかどうかを判定する。
    public boolean hasUnconfirmed(String mid, String ver) {
        // Only rows still at col_is_confirmed=0 count, so this turns false once markConfirmed or
        // confirmAllByParent has updated the row.
        String query = "select col_item_master_id from tab_cb_notifications where col_is_confirmed=0 and col_item_master_id=? and col_module_id=? ";
        Cursor c = null;
        try {
            c = this.database.rawQuery(query, new String[]{mid, ver});
            return KunaiCommonUtil.isCursorEmpty(c) == false;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    // モジュールIDとマスターIDで既読に更新する。
    public void markConfirmed(String title, String module) {
        String tableName = "tab_cb_notifications";
        ContentValues values = new ContentValues();
        values.put("col_is_confirmed", 1);
        values.put("col_module_id", title);
        String where = "col_item_master_id= ? and col_module_id=?";
        String keyword = module;
        String whereValue = title;
        this.database.update(tableName, values, where, new String[]{keyword, whereValue});
    }

    // 親モジュールIDに対応する全ての通知アイテムを削除する
    public void deleteByParent(String param) {
        // The where clause matches on parent module id only, so every notification under that
        // parent is removed whatever its confirmed state.
        StringBuffer sql = new StringBuffer();
        String[] values = null;
        sql.append("col_module_id_parent=?");
        values = new String[]{param};
        this.database.delete(this.tableName, sql.toString(), values);
    }

    // 親モジュールIDに対応する確認待ちアイテム一覧を取得する。
    public List findConfirmItems(String param) {
        List result = new ArrayList();
        // Joins each confirm item to its notification on both master id and module id, taking the
        // master version from the notification row and keeping only those under the given parent;
        // a confirm item with no matching notification is not returned.
        String sql = "select distinct cn.col_item_master_id as col_item_master_id,n.col_master_version,cn.col_module_id from tab_cb_notifications n,tab_cb_notification_confirmitems cn where n.col_item_master_id = cn.col_item_master_id and n.col_module_id=cn.col_module_id and n.col_module_id_parent=?";
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(sql, new String[]{param});
            if (KunaiCommonUtil.isCursorEmpty(cursor) == false) {
                do {
                    MailRecord r = new MailRecord();
                    // Columns map the same way as readNotification: master id to title, version to
                    // body, module id to date.
                    r.setTitle(cursor.getString(0));
                    r.setBody(cursor.getString(1));
                    r.setDate(cursor.getString(2));
                    result.add(r);
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        // Returns an empty list, never null, when nothing matches.
        return result;
    }

    /**
     * Deletes every notification row with this master id and module id pair; replaceNotifications
     * relies on this to clear old rows before inserting new ones.
     */
    public void deleteNotification(String notificationNum, String notificationType) {
        StringBuffer sql = new StringBuffer();
        String[] values = null;
        sql.append("col_item_master_id=? and col_module_id=? ");
        values = new String[]{notificationNum, notificationType};
        this.database.delete(this.tableName, sql.toString(), values);
    }

    // 全ての確認待ちアイテムを削除する
    public void deleteAllConfirmItems() {
        String tableName = "tab_cb_notification_confirmitems";
        // Passing a null where clause deletes every row in the confirm-item table, across all
        // parents.
        this.database.delete(tableName, null, null);
    }
    /**
     * 親モジュールIDに対応する全ての確認待ちアイテムを削除する
     * @param moduleId 親モジュールID
     */
    public void deleteConfirmItemsByParent(String moduleId) {
        // Confirm items carry no parent column, so the parent is resolved first into the distinct
        // module ids of its notifications.
        String modulesSql = "select distinct col_module_id from tab_cb_notifications where col_module_id_parent=?";
        List modules = queryStrings(modulesSql, new String[]{moduleId});
        // queryStrings returns null when the parent has no notifications; in that case nothing is
        // deleted.
        if (KunaiCommonUtil.isCollectionEmpty(modules) == false) {
            int size = modules.size();
            String[] params = new String[size];
            StringBuffer sql = new StringBuffer();
            String whereClause = "col_module_id=?";
            String tableName = "tab_cb_notification_confirmitems";
            // Builds one equality test per module id joined by or, with the ids bound in the same
            // order; for modules A and B the clause is "col_module_id=? or col_module_id=?" with
            // params {A, B}.
            for (int i = 0; i < size; ++i) {
                params[i] = (String) modules.get(i);
                if (i > 0) {
                    sql.append(" or ");
                }
                sql.append(whereClause);
            }
            database.delete(tableName, sql.toString(), params);
        }
    }
    // 文字列用
    private List queryStrings(String sql, String[] param) {
        Cursor cursor = null;
        List results = null;
        try {
            cursor = this.database.rawQuery(sql, param);
            if (KunaiCommonUtil.isCursorEmpty(cursor) == false) {
                results = new ArrayList();
                do {
                    results.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return results;
    }

    /**
     * Each entry is cast to MailRecord and deleted by its title and date pair (master id, module
     * id).
     */
    public void deleteNotifications(List record) {
        if (KunaiCommonUtil.isCollectionEmpty(record) == false) {
            Iterator i = record.iterator();
            while (i.hasNext()) {
                MailRecord r = (MailRecord) i.next();
                deleteNotification(r.getTitle(),
                        r.getDate());
            }
        }
    }

    /**
     * Each non-null record is moved under the target parent by setting its note, then any existing
     * row with the same master id and module id is deleted before the record is inserted. The
     * result is one fresh row per record, with a new _id; null entries are skipped.
     */
    public void replaceNotifications(List records, String target) {
        if (KunaiCommonUtil.isCollectionEmpty(records) == false) {
            Iterator i = records.iterator();
            while (i.hasNext()) {
                MailRecord r = (MailRecord) i.next();
                if (r != null) {
                    r.setNote(target);
                    deleteNotification(r.getTitle(),
                            r.getDate());
                    insertNotification(r);
                }
            }
        }
    }

    // 親モジュールIDに対応する全ての通知アイテムを既読に更新する
    public void confirmAllByParent(String param) {
        // The col_is_confirmed=0 condition limits the update to unread rows under this parent; it
        // is run through execSQL, so no count of changed rows is returned.
        String sql = "update tab_cb_notifications set col_is_confirmed=1 where col_is_confirmed=0 and col_module_id_parent=?;";
        this.database.execSQL(sql, new Object[]{param});
    }

    // 親モジュールIDに対応する未読の通知アイテム数を取得する。
    public int countUnconfirmed(String param) {
        // count() returns exactly one row, so result is that count; the 0 default is only used if
        // the cursor comes back empty.
        String sql = "select count(_id) as count from tab_cb_notifications where col_is_confirmed=0 and col_module_id_parent=?";
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = this.database.rawQuery(sql, new String[]{param});
            if (KunaiCommonUtil.isCursorEmpty(cursor) == false) {
                result = cursor.getInt(0);
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return result;
    }

    // 既読・未読にモジュットIDにより、アイテムを取得する
    public List findByParentAndConfirmed(boolean isConfirmed, String param) {
        StringBuilder sql = new StringBuilder();
        String[] values = null;
        final String SQL_SELECT_ITEMS = "select distinct col_item_master_id,col_master_version,col_module_id from tab_cb_notifications where col_module_id_parent=?";
        final String SQL_SELECT_PARENT = " and col_is_confirmed=?";
        sql.append(SQL_SELECT_ITEMS).append(SQL_SELECT_PARENT);
        // The boolean is bound as the text "1" or "0" to match the stored confirmed flag; for
        // example false and parent P selects unread rows under P.
        values = new String[]{param,
                isConfirmed ? "1" : "0"};
        return queryNotifications(sql.toString(),
                values);
    }

    // SQL実行結果を通知リストとして返す
    private List queryNotifications(String selectSql, String[] selectParams) {
        Cursor cursor = null;
        // The list is created before the query, so callers get an empty list rather than null when
        // no row matches.
        List results = new ArrayList();
        try {
            cursor = this.database.rawQuery(selectSql, selectParams);
            if (KunaiCommonUtil.isCursorEmpty(cursor) == false) {
                do {
                    results.add(readNotification(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return results;
    }

    // カーソルから、通知アイテムを読み込む
    private MailRecord readNotification(Cursor cursor) {
        // Only the first three columns are read, so the select passed in must list master id,
        // version and module id in that order.
        MailRecord notification = new MailRecord();
        notification.setTitle(cursor.getString(0));
        notification.setBody(cursor.getString(1));
        notification.setDate(cursor.getString(2));
        return notification;
    }

    // 通知アイテムをデータベースに挿入する
    public long insertNotification(MailRecord record) {
        ContentValues values = new ContentValues();
        // The getter-to-column pairing must mirror the setters in findPagedNotifications and
        // readNotification; swapping one breaks round-tripping of that field.
        values.put("col_item_master_id", record.getTitle());
        values.put("col_module_id", record.getDate());
        values.put("col_is_confirmed", record.getFrom());
        values.put("col_confirmed_datetime", record.getTo());
        values.put("col_type", record.getCc());
        values.put("col_subject", record.getBcc());
        values.put("col_content", record.getSubject());
        values.put("col_sender_name", record.getFolder());
        values.put("col_received_datetime", record.getMessageId());
        values.put("col_master_version", record.getBody());
        values.put("col_subject_url", record.getPriority());
        values.put("col_abstract_url", record.getCategory());
        values.put("col_sender_url", record.getOwner());
        values.put("col_sender_id", record.getStatus());
        values.put("col_attached", record.getCode());
        // The parent module id comes from the record's note, which replaceNotifications overwrites
        // just before calling here.
        values.put("col_module_id_parent", record.getNote());
        // Returns the new row id from SQLiteDatabase.insert.
        return this.database.insert(this.tableName, null, values);
    }

    /**
     * 受信日時の範囲、確認状態、親モジュールIDで通知アイテムを取得する。
     *
     * @param from          開始時刻 (0の場合は条件に使わない)
     * @param end           終了時刻 (0の場合は条件に使わない)
     * @param isConfirmed   確認状態 (1より大きい場合は全て)
     * @param currentMasterId 親モジュールID
     * @return 通知アイテムのListが返ります。
     */
    public List findPagedNotifications(long from, long end, int isConfirmed, String currentMasterId) {
        final String SELECT_ALL_NOTIFICATIONENTRIES = "select distinct col_item_master_id,col_module_id,col_subject,col_content,col_sender_name,col_received_datetime,col_master_version,col_is_confirmed,col_type,col_subject_url,col_sender_url,col_sender_id,col_attached,col_module_id_parent from tab_cb_notifications where";
        StringBuffer sql = new StringBuffer();
        String[] values = null;
        sql.append(SELECT_ALL_NOTIFICATIONENTRIES);
        List whereParamList = new ArrayList();
        // Any value above 1 adds a condition matching both 0 and 1 with nothing to bind; otherwise
        // the flag is bound as text. A where clause is always produced, so the later "and"
        // conditions attach to it.
        if (isConfirmed > 1) {
            sql.append(" (col_is_confirmed=0 or col_is_confirmed=1) ");
        } else {
            sql.append(" col_is_confirmed=? ");
            whereParamList.add(String.valueOf(isConfirmed));
        }
        // A bound of 0 means no limit on that side; the start is inclusive and the end exclusive.
        if (from != 0) {
            sql.append(" and col_received_datetime >= ?");
            whereParamList.add(String.valueOf(from));
        }
        if (end != 0) {
            sql.append(" and col_received_datetime < ?");
            whereParamList.add(String.valueOf(end));
        }
        // The parent condition is only added when this check on currentMasterId returns false.
        if (h.e(currentMasterId) == false) {
            sql.append(" and col_module_id_parent=?");
            whereParamList.add(currentMasterId);
        }
        final String SQL_SELECT_ORDERBY = " order by col_received_datetime desc ";
        sql.append(SQL_SELECT_ORDERBY);
        // For example isConfirmed 0, from 100, end 200 and parent P give params {"0", "100",
        // "200", "P"}; with isConfirmed 2, both bounds 0 and no parent condition, the list stays
        // empty and null is passed.
        values = KunaiCommonUtil.isCollectionEmpty(whereParamList) ? null : (String[]) whereParamList.toArray(new String[]{});
        Cursor c = null;
        List results = null;
        try {
            c = database.rawQuery(sql.toString(), values);
            if (KunaiCommonUtil.isCursorEmpty(c) == false) {
                // The list is created only once a row exists, so the method returns null when
                // nothing matches.
                results = new ArrayList();
                do {
                    MailRecord record = new MailRecord();
                    // Column indexes follow the select list; this mapping mirrors
                    // insertNotification, except col_confirmed_datetime and col_abstract_url,
                    // which are not selected.
                    record.setTitle(c.getString(0));
                    record.setDate(c.getString(1));
                    record.setBcc(c.getString(2));
                    record.setSubject(c.getString(3));
                    record.setFolder(c.getString(4));
                    record.setMessageId(c.getString(5));
                    record.setBody(c.getString(6));
                    record.setFrom(c.getString(7));
                    record.setCc(c.getString(8));
                    record.setPriority(c.getString(9));
                    record.setOwner(c.getString(10));
                    record.setStatus(c.getString(11));
                    record.setCode(c.getString(12));
                    record.setNote(c.getString(13));
                    results.add(record);
                } while (c.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
        return results;
    }

    /**
     * 受信日時の範囲に含まれる通知アイテムのマスターIDを取得する関数です。
     * 開始時刻と終了時刻がともに0の場合は全件を対象とします。
     *
     * @return 通知アイテムのマスターIDのリスト
     */
    public List listItemIds(long from, long end) {
        Cursor c = null;
        // Both bounds at 0 select every row; otherwise both conditions are applied, so a single 0
        // bound is used as a real value (from 0 and end 500 select times in [0, 500)).
        if (from == 0 && end == 0) {
            String sql = "select n.col_item_master_id from tab_cb_notifications n ";
            c = this.database.rawQuery(sql, new String[]{});
        } else {
            String sql = "select n.col_item_master_id from tab_cb_notifications n where n.col_received_datetime >= ? and n.col_received_datetime < ?";
            c = this.database.rawQuery(sql, new String[]{String.valueOf(from), String.valueOf(end)});
        }
        List result = null;
        try {
            if (KunaiCommonUtil.isCursorEmpty(c) == false) {
                // Returns null when there are no rows, as queryStrings does.
                result = new ArrayList();
                do {
                    result.add(c.getString(0));
                } while (c.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
        return result;
    }

    public List listParentIds() {
        final String SQL = "select distinct col_module_id_parent from tab_cb_notifications";
        // One entry per distinct parent module id, or null when the table is empty.
        return queryStrings(SQL, null);
    }

}
