/*
 * Keeps the parent-child links between message folders, one row per link, and FolderDao joins
 * these rows to build the folder tree. Each delete method runs one statement per folder id.
 */
package com.cybozu.kunailite.message.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.NameValue;
import com.cybozu.kunailite.common.database.BaseDao;

import java.util.List;

public class FolderRelationDao extends BaseDao {
    public FolderRelationDao(SQLiteDatabase database){
        super(database);
        this.tableName = "tab_cb_message_folderfolderrelations";
    }

    @Override
    public long insert(Object object){
        // The NameValue's value is the parent id and its name is the child id.
        NameValue folderRelation = (NameValue)object;
        ContentValues values = new ContentValues();
        values.put("col_parent_master_id", folderRelation.getValue());
        values.put("col_child_master_id", folderRelation.getName());
        return this.database.insertOrThrow(this.tableName, null, values);
    }

    /**
     * Removes every link that touches each id, as parent or as child, so the folder is left with
     * no links on either side.
     */
    public void deleteByParentOrChildIds(List<String> folderIds){
        String whereCondition =
                "col_parent_master_id=?" +
                " OR col_child_master_id=?";
        for (String folderId : folderIds) {
            database.delete(
                    this.tableName,
                    whereCondition,
                    new String[]{ folderId, folderId }
            );
        }
    }

    /**
     * Removes only the links where each id is the child, which detaches those folders from their
     * parents.
     */
    public void deleteByChildIds(List<String> folderIds) {

        for (String folderId : folderIds) {
            database.delete(
                    this.tableName,
                    "col_child_master_id=?",
                    new String[]{folderId}
            );
        }
    }
}
