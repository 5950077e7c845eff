/*
 * Stores message attachments in tab_cb_message_messagefiles. insert writes one ExternalFileItem as
 * a row with version 0. getFilesForMessage reads a message's files and left-joins
 * tab_cb_file_downloads to attach download status and local path. deleteByMessageMasterIds removes
 * rows by message master id. The lookup returns null when the message has no files.
 */
package com.cybozu.kunailite.message.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Table операция для таблицы tab_cb_message_messagefiles.
 */
public class MessageFileTable extends BaseDao {
    /**
     * insert and deleteByMessageMasterIds use the tableName set here; getFilesForMessage names the
     * table directly in its SQL.
     */
    public MessageFileTable (SQLiteDatabase database) {
        super(database);
        tableName = "tab_cb_message_messagefiles";
    }

    /**
     * Casts to ExternalFileItem. Unlike the follow-file table, there is no follow id column. Name2
     * supplies col_message_master_id and DisplayName supplies col_master_id, which
     * getFilesForMessage later reads into path. insertOrThrow returns the row id or throws
     * SQLException.
     */
    @Override
    public long insert(Object obj) {
        ExternalFileItem file = (ExternalFileItem)obj;
        ContentValues values = new ContentValues();
        values.put("col_message_master_id",file.getName2());
        values.put("col_name",file.getName());
        values.put("col_size",file.getSize());
        values.put("col_mime_type",file.getContentType());
        values.put("col_master_id",file.getDisplayName());
        values.put("col_master_version",0);

        return database.insertOrThrow(tableName,null,values);
    }

    /**
     * Получение списка почтовых вложений.
     * @param messageMasterId master id сообщения
     */
    public List getFilesForMessage(String messageMasterId){

        Cursor cursor = null;
        // The LEFT JOIN keeps attachments that have no download record; their status and
        // downloaded path come back NULL.
        String sql ="select mf._id, mf.col_message_master_id, mf.col_name, mf.col_size, " +
                "mf.col_mime_type, mf.col_master_id, mf.col_master_version, df.col_status, " +
                "df.col_downloaded_filepath from tab_cb_message_messagefiles mf " +
                "LEFT JOIN tab_cb_file_downloads df on mf.col_master_id = df.col_master_id " +
                "where col_message_master_id=?";
        try{
            cursor = database.rawQuery(sql,new String[] { messageMasterId });

            // Returns null when no rows match. The loop reads the current row before moving on.
            if(!KunaiCommonUtil.isCursorEmpty(cursor)){

                List<ExternalFileItem> files = new ArrayList<ExternalFileItem>();
                do{
                    ExternalFileItem file = new ExternalFileItem();
                    file.setPosition(cursor.getInt(0));
                    // Column 1 is the message master id, stored in the MimeType slot, where the
                    // follow table puts the follow id instead.
                    file.setMimeType(cursor.getString(1));
                    file.setName(cursor.getString(2));
                    // Downloads take the file name as the item's label.
                    file.setLabel(cursor.getString(2));
                    file.setSize(cursor.getLong(3));
                    file.setContentType(cursor.getString(4));
                    file.setPath(cursor.getString(5));
                    cursor.getString(6);
                    int status = cursor.getInt(7);
                    DownloadState state;
                    // 0 gives DEFAULT, 1 gives DOWNLOADING, and any other status gives FINISHED.
                    state = status==0? DownloadState.DEFAULT:(status==1? DownloadState.DOWNLOADING:DownloadState.FINISHED);
                    file.setSettings(state);
                    // No separator is inserted: "/d/", "42", "a.pdf" yields "/d/42_a.pdf", and a
                    // NULL download path becomes the text "null".
                    file.setFilePath(cursor.getString(8)+file.getDisplayName()+"_"+file.getName());
                    files.add(file);
                }while(cursor.moveToNext());
                return files;
            }

        }finally {
            KunaiCommonUtil.closeCursor(cursor);
        }

        return null;
    }

    /**
     * 批量删除文件 Batch delete file
     */
    public void deleteByMessageMasterIds(List<String> ids){
        // A null list throws NullPointerException and an empty one does nothing. Each id is a
        // separate DELETE, and no transaction is opened here.
        for(String id:ids){
            this.database.delete(this.tableName,"col_message_master_id=?",new String[]{id});
        }
    }
}
