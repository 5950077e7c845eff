/*
 * Stores and reads mail folder rows in tab_cb_mail_boxinfo and maps them to and from MailSummary
 * objects. The folder hierarchy lives in tab_cb_box_rel: getRootFolders lists folders never named
 * there as a child, and getChildFolders lists the children of one parent. Both go through
 * readFolder on a shared column layout. Folders listed in tab_cb_syncfolders are marked through a
 * left join, and they can also be listed or tested directly. Query methods return null rather than
 * an empty list when nothing matches.
 */
package com.cybozu.kunailite.mail.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.h;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailSummary;
import com.cybozu.kunailite.mail.type.FolderType;

import java.util.ArrayList;

public class FolderDao extends BaseDao {
    /**
     * The column order here fixes the indexes readFolder reads. The last column is the sync folder
     * id, which the left join leaves null for folders absent from tab_cb_syncfolders.
     */
    private String subQueryFields = "select distinct b.col_account_id,b.col_boxName,b.col_master_id,b.col_type,b.col_order,b.col_has_subfolder,syncFolder.col_master_id from ";
    private String linkTable = " left join tab_cb_syncfolders syncFolder on b.col_master_id=syncFolder.col_master_id ";
    /**
     * Field initializers run in textual order, so subQueryFields and linkTable must stay above
     * this line, or the query would be built from null. Casting col_order to INTEGER sorts "2"
     * before "10", which plain text order would reverse; _id breaks ties.
     */
    private String accountFolders = new StringBuilder().append(this.subQueryFields).append("tab_cb_mail_boxinfo").append(" b").append(this.linkTable).append("where b.col_account_id=? and not exists ( select col_child_folder_id from tab_cb_box_rel where col_child_folder_id=b.col_master_id ) order by CAST(b.col_order AS INTEGER) ASC,b._id ASC;").toString();
    private String childFoldersQuery = new StringBuilder().append(this.subQueryFields).append("tab_cb_box_rel").append(" a,").append("tab_cb_mail_boxinfo").append(" b").append(this.linkTable).append("where a.col_master_id=? and a.col_account_id=? and a.col_account_id=b.col_account_id and b.col_master_id=a.col_child_folder_id order by CAST(b.col_order AS INTEGER) ASC,b._id ASC;").toString();

    public FolderDao(SQLiteDatabase db) {
        super(db);
        this.tableName = "tab_cb_mail_boxinfo";
    }

    /**
     * Setters are used by position, not meaning: column 0 (the account id) goes to address, column
     * 4 (the order) to fromName, and column 6, the sync folder id, decides the read flag. Column 5
     * is compared with "1", the form a true Boolean from insert takes in SQLite.
     */
    private MailSummary readFolder(Cursor c) {
        MailSummary folder = new MailSummary();
        folder.setAddress(c.getString(0));
        folder.setTitle(c.getString(1));
        folder.setUid(c.getString(2));
        folder.setFolderType(c.getInt(3));
        folder.setFromName(c.getString(4));
        folder.setFlagged("1".equals(c.getString(5)));
        folder.setRead(!h.e(c.getString(6)));
        return folder;
    }

    /**
     * insertOrThrow raises an SQLException when the insert fails instead of returning -1. The
     * result is the new row id.
     */
    @Override
    public long insert(Object obj) {
        MailSummary folder = (MailSummary) obj;
        ContentValues values = new ContentValues();
        values.put("col_subscribe", folder.getSender());
        values.put("col_account_id", folder.getAddress());
        values.put("col_boxName", folder.getTitle());
        values.put("col_master_id", folder.getUid());
        values.put("col_type", Integer.valueOf(folder.getFolderType()));
        values.put("col_order", folder.getFromName());
        values.put("col_has_subfolder", Boolean.valueOf(folder.isFlagged()));
        return this.database.insertOrThrow(this.tableName, null, values);
    }

    public void deleteByAccount(String accountId) {
        this.database.delete(this.tableName, "col_account_id=? ", new String[]{accountId});
    }

    /**
     * The type codes for inbox, sent and draft are concatenated into the SQL, while standardType
     * is bound to col_account_id. Returns null, not an empty list, when the account has none of
     * these folders.
     */
    public ArrayList getStandardFolderIds(String standardType) {
        StringBuffer buf = new StringBuffer();
        buf.append(FolderType.InBOX.getCode()).append(",");
        buf.append(FolderType.SENT.getCode()).append(",");
        buf.append(FolderType.DRAFT.getCode());
        String sql = "select col_master_id from " + this.tableName + " where col_type in (" + buf.toString() + ") and col_account_id=?";
        Cursor c = null;
        try {
            c = this.database.rawQuery(sql, new String[]{standardType});
            ArrayList<String> arr = null;
            if (!KunaiCommonUtil.isCursorEmpty(c)) {
                arr = new ArrayList<>();
                // The loop reads a row before its first moveToNext, so it needs the cursor to sit
                // on the first row whenever isCursorEmpty returns false.
                do {
                    arr.add(c.getString(0));
                } while (c.moveToNext());
            }
            return arr;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    /**
     * Root folders are the account's folders that never appear as col_child_folder_id in
     * tab_cb_box_rel.
     */
    public ArrayList getRootFolders(String accountId) {
        Cursor c = null;
        try {
            c = this.database.rawQuery(this.accountFolders, new String[]{accountId});
            ArrayList<MailSummary> arr = null;
            if (!KunaiCommonUtil.isCursorEmpty(c)) {
                arr = new ArrayList<>();
                do {
                    arr.add(readFolder(c));
                } while (c.moveToNext());
            }
            return arr;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    /**
     * The inner join means only folders with an entry in tab_cb_syncfolders come back. When
     * h.e(accountId) is true, no account filter is added and the selection args stay null, so
     * folders of every account are returned.
     */
    public ArrayList getSyncFolders(String accountId) {
        String sql = "select distinct b.col_master_id,b.col_boxName,b.col_type from tab_cb_mail_boxinfo b,tab_cb_syncfolders syncFolder where b.col_master_id=syncFolder.col_master_id";
        String[] selectionArgs = null;
        if (!h.e(accountId)) {
            sql = sql + " and b.col_account_id=?";
            selectionArgs = new String[]{accountId};
        }
        Cursor c = null;
        try {
            c = this.database.rawQuery(sql, selectionArgs);
            ArrayList<MailSummary> arr = null;
            if (!KunaiCommonUtil.isCursorEmpty(c)) {
                arr = new ArrayList<>();
                do {
                    MailSummary folder = new MailSummary();
                    folder.setUid(c.getString(0));
                    folder.setTitle(c.getString(1));
                    folder.setFolderType(c.getInt(2));
                    arr.add(folder);
                } while (c.moveToNext());
            }
            return arr;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    /**
     * Any exception during the query is printed and reported as false, the same answer as for a
     * folder with no sync entry.
     */
    public boolean isInSyncFolders(String folderId) {
        Cursor c = null;
        try {
            c = this.database.rawQuery("select * from tab_cb_syncfolders where col_master_id=?", new String[]{folderId});
            if (!KunaiCommonUtil.isCursorEmpty(c)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }

    public ArrayList getChildFolders(String parentId, String accountId) {
        Cursor c = null;
        try {
            // The argument order must match the placeholders: the parent id for a.col_master_id
            // comes first, then the account id.
            c = this.database.rawQuery(this.childFoldersQuery, new String[]{parentId, accountId});
            ArrayList<MailSummary> arr = null;
            if (!KunaiCommonUtil.isCursorEmpty(c)) {
                arr = new ArrayList<>();
                do {
                    arr.add(readFolder(c));
                } while (c.moveToNext());
            }
            return arr;
        } finally {
            KunaiCommonUtil.closeCursor(c);
        }
    }
}
