/*
 * Keeps the local copy of message folders: type, name, description, order, server id and version,
 * plus a sync flag stored as 1 or 0. insert and update write those columns. The query methods
 * return ids, id-version pairs, or CommentInfo folder beans rebuilt by toFolder. The folder
 * hierarchy lives in the separate relation table, which findTopLevelFolders and findChildFolders
 * join. The list queries return null rather than an empty list when nothing matches.
 */
package com.cybozu.kunailite.message.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.CommentInfo;

import java.util.ArrayList;
import java.util.List;

public class FolderDao extends BaseDao {
    public FolderDao(SQLiteDatabase database){
        super(database);
        this.tableName = "tab_cb_message_folders";
    }

    /**
     * True selects folders whose flag is "1" and false selects those whose flag is "0"; the result
     * is null when none match.
     */
    public List<String> findIdsByNeedSync(boolean justOne){
        String[] params;
        if (justOne){
            params = new String[]{"1"};
        }else{
            params = new String[]{"0"};
        }
        List<String> folderIds = null;
        Cursor cursor = null;
        try {
            cursor = this.database.query(

                    this.tableName,
                    new String[]{"col_master_id"},
                    "col_need_sync=?",
                    params,
                    null,
                    null,
                    null
            );

            // The do-while reads a row before moving on, so it relies on the cursor being on the
            // first row once isCursorEmpty returns false.
            if(!KunaiCommonUtil.isCursorEmpty(cursor)){
                folderIds = new ArrayList();
                do{
                    folderIds.add(cursor.getString(0));
                }while(cursor.moveToNext());
            }
        }
        finally{
            KunaiCommonUtil.closeCursor(cursor);
        }
        return folderIds;
    }

    @Override
    public long insert(Object object){
        CommentInfo folder = (CommentInfo)object;
        ContentValues values = new ContentValues();
        values.put("col_type", folder.getType());
        values.put("col_name", folder.getName());
        values.put("col_description", folder.getDescription());
        values.put("col_order", folder.getOrder());
        values.put("col_master_id", folder.getId());
        values.put("col_master_version", folder.getVersion());
        // The boolean is stored as 1 or 0. findIdsByNeedSync, isNeedSync and toFolder compare it
        // against the strings "1" and "0".
        values.put("col_need_sync", (folder.isSyncEnabled())?1:0);

        return this.database.insertOrThrow(this.tableName, null, values);
    }

    /**
     * Matches the row by master id and rewrites only the descriptive columns and the version, so
     * the stored sync flag survives an update. No row changes when the id is unknown.
     */
    public void update(Object object){
        CommentInfo folder = (CommentInfo)object;
        ContentValues values = new ContentValues();

        values.put("col_type", folder.getType());
        values.put("col_name", folder.getName());
        values.put("col_description", folder.getDescription());
        values.put("col_order", folder.getOrder());

        values.put("col_master_version", folder.getVersion());

        this.database.update(
                "tab_cb_message_folders",
                values,
                "col_master_id = ?",
                new String[]{folder.getId()}
        );
    }

    /**
     * Returns false when no row matches, when the flag is anything other than "1", or when any
     * exception is thrown, for example a null flag value failing on equals.
     */
    public boolean isNeedSync(String folderId){
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(
                    "select col_need_sync from tab_cb_message_folders where col_master_id=?",
                    new String[]{folderId}
            );
            if(KunaiCommonUtil.isCursorEmpty(cursor)){
                return false;
            }
            if(cursor.getString(0).equals("1")){
                return true;
            }
            return false;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
        finally{
            KunaiCommonUtil.closeCursor(cursor);
        }
    }

    /**
     * The entry id carries the folder's master id and the entry key carries its version. Returns
     * null when the table is empty.
     */
    public List<TaggedItem> findIdsAndVersions(){
        List<TaggedItem> taggedItems = null;
        Cursor cursor = null;
        try {
            cursor = this.database.query(
                    this.tableName,
                    new String[]{"col_master_id", "col_master_version"},
                    null,
                    null,
                    null,
                    null,
                    null
            );
            if(!KunaiCommonUtil.isCursorEmpty(cursor)){
                taggedItems = new ArrayList();

                do{
                    TaggedItem tagged = new TaggedItem();
                    tagged.setEntryId(cursor.getString(0));
                    tagged.setEntryKey(cursor.getString(1));
                    taggedItems.add(tagged);
                }while(cursor.moveToNext());
            }
        }
        finally{
            KunaiCommonUtil.closeCursor(cursor);
        }
        return taggedItems;
    }

    public List<CommentInfo> findTopLevelFolders() {
        List<CommentInfo> list = null;
        Cursor cursor = null;
        try {
            // Roots are folders that never appear as a child in the relation table, and the query
            // returns the direct children of those roots ordered by col_order. With relations R to
            // A, R to B and A to C, R is the only root, so A and B come back but neither R nor C.
            cursor = this.database.rawQuery("select m._id,m.col_type,m.col_name,m.col_description,m.col_order,m.col_master_id,m.col_need_sync from tab_cb_message_folders m join (select col_child_master_id as col_master_id from tab_cb_message_folderfolderrelations r where col_parent_master_id in (select col_master_id from tab_cb_message_folders f where not exists (select _id from tab_cb_message_folderfolderrelations r where f.col_master_id = r.col_child_master_id))) r on m.col_master_id=r.col_master_id order by m.col_order", null);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                list = new ArrayList<CommentInfo>();
                do {
                    list.add(this.toFolder(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return list;
    }

    public List<CommentInfo> findChildFolders(String folderId) {
        List<CommentInfo> list = null;
        Cursor cursor = null;
        try {
            // Lists the direct children of folderId ordered by col_order, or returns null when it
            // has none.
            cursor = this.database.rawQuery("select m._id,m.col_type,m.col_name,m.col_description,m.col_order,m.col_master_id,m.col_need_sync from tab_cb_message_folders m join tab_cb_message_folderfolderrelations r on m.col_master_id=r.col_child_master_id where r.col_parent_master_id=? order by m.col_order", new String[]{folderId});
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                list = new ArrayList<CommentInfo>();
                do {
                    list.add(this.toFolder(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns the master id of a folder with this type, or an empty string when none exists. With
     * several matches and no order clause, SQLite decides which row comes first.
     */
    public String findIdByType(int type) {
        String string = "";
        Cursor cursor = null;
        try {
            cursor = this.database.query(this.tableName, new String[]{"col_master_id"}, "col_type=?", new String[]{String.valueOf(type)}, null, null, null);
            if (!KunaiCommonUtil.isCursorEmpty(cursor)) {
                string = cursor.getString(0);
            }
        } finally {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return string;
    }

    /**
     * Column positions follow the select list shared by findTopLevelFolders and findChildFolders:
     * type at 1 through the sync flag at 6. col_master_version is not selected, so the bean's
     * version stays unset.
     */
    private CommentInfo toFolder(Cursor cursor) {
        CommentInfo folder = new CommentInfo();
        int n = cursor.getInt(0);
        folder.setType(cursor.getInt(1));
        folder.setName(cursor.getString(2));
        folder.setDescription(cursor.getString(3));
        folder.setOrder(cursor.getInt(4));
        folder.setId(cursor.getString(5));
        folder.setSyncEnabled(cursor.getString(6).equals("1"));
        return folder;
    }

    public void setNeedSync(String folderId,  boolean needSync){
        String sql;
        String syncFlag;
        if(needSync){
            syncFlag = "0";
        }
        else{
            syncFlag = "1";
        }
        sql = "update " + this.tableName +
                " set col_need_sync = ?" +
                " where col_master_id=?";

        this.database.execSQL(sql, new String[]{syncFlag, folderId});
    }
}
