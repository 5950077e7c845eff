/*
 * Maps comment (follow) attachments to rows of tab_cb_message_followfiles and back. insert writes
 * one ExternalFileItem per row with version 0. getFollowFiles reads the rows of one follow and
 * left-joins tab_cb_file_downloads on the file master id to add download status and local path.
 * The two delete methods remove rows by follow master id or by message master id. The lookup
 * returns null rather than an empty list when nothing matches.
 */
package com.cybozu.kunailite.message.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Table операция для таблицы tab_cb_message_followfiles.
 */
public class FollowFileTable extends BaseDao {

    /**
     * Every query in this class builds its SQL from the tableName set here.
     */
    public FollowFileTable(SQLiteDatabase database) {
        super(database);
        tableName = "tab_cb_message_followfiles";
    }

    /**
     * Expects an ExternalFileItem; any other type throws ClassCastException. Name2 and MimeType
     * hold the message and follow master ids, and getFollowFiles reads them back into the same
     * slots. DisplayName becomes col_master_id, which getFollowFiles reads back into path.
     * insertOrThrow returns the new row id and throws SQLException when the insert fails.
     */
    @Override
    public long insert(Object obj) {
        ExternalFileItem file = (ExternalFileItem)obj;
        ContentValues values = new ContentValues();
        values.put("col_message_master_id",file.getName2());
        values.put("col_follow_master_id",file.getMimeType());
        values.put("col_name",file.getName());
        values.put("col_size",file.getSize());
        values.put("col_mime_type",file.getContentType());
        values.put("col_master_id",file.getDisplayName());
        // Every inserted file starts at version 0.
        values.put("col_master_version",0);
        return database.insertOrThrow(tableName,null,values);
    }

    /**
     * Получение списка файлов комментария.
     * @param followMasterId master id комментария
     */
    public List getFollowFiles(String followMasterId){
        Cursor cursor = null;
        // The LEFT JOIN keeps files that have no download record; for those, df.col_status and
        // df.col_downloaded_filepath come back NULL.
        String sql ="select ff._id, ff.col_follow_master_id,ff.col_message_master_id,ff.col_name,ff.col_size,ff.col_mime_type,ff.col_master_id,ff.col_master_version,df.col_status, df.col_downloaded_filepath from " + tableName +
                    " ff LEFT JOIN tab_cb_file_downloads df on ff.col_master_id = df.col_master_id where ff.col_follow_master_id=?";
        try{
            cursor = database.rawQuery(sql,new String[] { followMasterId });

            // Returns null, not an empty list, when the follow has no files. The do/while reads
            // the current row first and advances afterwards.
            if(!KunaiCommonUtil.isCursorEmpty(cursor)){

                List<ExternalFileItem> files = new ArrayList<ExternalFileItem>();
                do{
                    ExternalFileItem file = new ExternalFileItem();
                    file.setPosition(cursor.getInt(0));
                    file.setMimeType(cursor.getString(1));
                    file.setName2(cursor.getString(2));
                    file.setName(cursor.getString(3));
                    // Downloads take the file name as the item's label.
                    file.setLabel(cursor.getString(3));
                    file.setSize(cursor.getLong(4));
                    file.setContentType(cursor.getString(5));
                    file.setPath(cursor.getString(6));
                    cursor.getString(7);
                    int status = cursor.getInt(8);
                    DownloadState state;
                    // Status 0 maps to DEFAULT, 1 to DOWNLOADING, and any other value to FINISHED;
                    // for example, 2 gives FINISHED.
                    state = status==0? DownloadState.DEFAULT:(status==1? DownloadState.DOWNLOADING:DownloadState.FINISHED);
                    file.setSettings(state);
                    // Path is directory + File.separator + getDisplayName() + "_" + getName(),
                    // e.g. "/d", "42", "a.pdf" gives "/d/42_a.pdf"; a null directory is
                    // concatenated as the text "null".
                    file.setFilePath(cursor.getString(9)+ File.separator + file.getDisplayName()+"_"+file.getName());
                    files.add(file);
                }while(cursor.moveToNext());

                return files;
            }

        }finally {
            // Closes the cursor on every path, including when a column read throws.
            KunaiCommonUtil.closeCursor(cursor);
        }

        return null;
    }

    /**
     * Does nothing when isCollectionEmpty reports the list empty. Otherwise it issues one DELETE
     * per id, so a duplicate id only repeats a delete that matches no rows the second time.
     */
    public void deleteByFollowMasterIds(List<String> masterIds){

        if(!KunaiCommonUtil.isCollectionEmpty(masterIds)){
            for(String masterId:masterIds){
                database.delete(tableName,"col_follow_master_id=?",new String[]{masterId});
            }
        }

    }

    /**
     * Unlike deleteByFollowMasterIds, there is no emptiness check here: an empty list does nothing
     * and a null list throws NullPointerException. Each id is a separate DELETE, and no
     * transaction is opened here.
     */
    public void deleteByMessageMasterIds(List<String> masterIds){
        for(String masterId:masterIds){
            database.delete(tableName,"col_message_master_id=?",new String[]{masterId});
        }
    }
}
