/*
 * Keeps petition attachment records in kunai_workflow_files_item and, when reading, joins them
 * with the file download table to report each file's download state and local path. add2 writes
 * one record and findByPetitionId rebuilds PetitionFile objects from it. existsByPetitionId tells
 * whether a petition has any attachment, and deleteByPetitionId removes them all. add2 and
 * findByPetitionId use one field-to-column mapping in opposite directions, so a change on one side
 * must be made on the other.
 */
package com.cybozu.kunailite.workflow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.constant.DownloadState;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.workflow.model.PetitionFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 申請Sql
 */
@SuppressWarnings("unchecked")
public class PetitionFileDao extends BaseDao
{
    /**
     * 申請Sqlコンストラクタ
     * @param database SQLiteDatabase
     */
    public PetitionFileDao(SQLiteDatabase database)
    {
        super(database);
        tableName = "kunai_workflow_files_item";
    }

    /**
     * 申請ファイル情報作成.
     *
     * @param petitionFile
     *          申請ファイル情報
     */
    @Override
    public void add2(Object petitionFile)
    {
        PetitionFile petition = (PetitionFile) petitionFile;
        // A null argument writes nothing, and the row ID from insert is not used.
        if (petition != null)
        {
            ContentValues contentValues = new ContentValues();
            // Inherited fields are reused here: the MIME-type field carries the petition ID and
            // the content-type field carries the MIME type. findByPetitionId reads them back the
            // same way, so both sides must change together.
            contentValues.put("PETITION_ID", petition.getMimeType());
            contentValues.put("ITEM_ID", petition.getItemId());
            // The FILE_ID column is filled from the display name, and findByPetitionId joins this
            // value against the download table's col_master_id.
            contentValues.put("FILE_ID", petition.getDisplayName());
            contentValues.put("NAME", petition.getName());
            contentValues.put("SIZE", petition.getSize());
            contentValues.put("MIME_TYPE", petition.getContentType());
            database.insert(tableName, null, contentValues);
        }
    }

    /**
     * <p>申請削除.</p>
     * @param petitionId 申請ID
     */
    public void deleteByPetitionId(String petitionId)
    {
        database.execSQL(
                "delete from kunai_workflow_files_item where PETITION_ID = ?",
                new String[]{petitionId});
    }

    /**
     * 申請ファイル情報を取得.
     *
     * @param petitionId 申請項目Id
     *
     * @return 添付ファイルList
     */
    public List findByPetitionId(String petitionId)
    {
        Cursor cursor = null;
        List list = null;
        try
        {
            // The LEFT JOIN keeps files with no download row, whose status and path columns are
            // then NULL. If several download rows share one master ID, the file appears once for
            // each of them.
            cursor = database.rawQuery(
                    "select wf.ID, wf.ITEM_ID, wf.PETITION_ID, wf.FILE_ID, wf.NAME, wf.SIZE, wf.MIME_TYPE, df.col_status, df.col_downloaded_filepath from kunai_workflow_files_item wf LEFT JOIN tab_cb_file_downloads df on wf.FILE_ID = df.col_master_id where wf.PETITION_ID=?",
                    new String[]{petitionId});
            // No matching rows returns null rather than an empty list.
            if (!KunaiCommonUtil.isCursorEmpty(cursor))
            {
                list = new ArrayList();
                do
                {
                    PetitionFile petition = new PetitionFile();
                    // Column 0, the row ID, is not read; columns 2 and 6 reverse the field swap
                    // that add2 makes.
                    petition.setItemId(cursor.getLong(1));
                    petition.setMimeType(cursor.getString(2));
                    // Column 3, the stored file ID, becomes the item's path.
                    petition.setPath(cursor.getString(3));
                    petition.setName(cursor.getString(4));
                    // Downloads take the file name as the item's label.
                    petition.setLabel(cursor.getString(4));
                    petition.setSize(cursor.getLong(5));
                    petition.setContentType(cursor.getString(6));
                    // For a file without a download row the status is NULL, which an SQLite cursor
                    // reads as 0.
                    int statusValue = cursor.getInt(7);
                    DownloadState status;
                    // 0 maps to DEFAULT, 1 to DOWNLOADING, and any other value, such as 2, to
                    // FINISHED.
                    if (statusValue == 0)
                    {
                        status = DownloadState.DEFAULT;
                    }
                    else
                    {
                        status = statusValue == 1 ? DownloadState.DOWNLOADING
                            : DownloadState.FINISHED;
                    }
                    petition.setSettings(status);
                    String filePath = cursor.getString(8);
                    // The local path is the download directory, then the display name, an
                    // underscore and the file name: directory /d/, display name X and name a.pdf
                    // give /d/X_a.pdf.
                    petition.setFilePath(filePath + petition.getDisplayName()
                            + "_" + petition.getName());
                    list.add(petition);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return list;
    }

    /**
     * 添付ファイルがあるかどうか判定処理.
     *
     * @param petitionId 申請ID
     * @return 添付ファイル存在するかどうかの判定
     */
    public boolean existsByPetitionId(String petitionId)
    {
        Cursor cursor = null;
        boolean isNull = false;
        try
        {
            cursor = database.rawQuery(
                    "select PETITION_ID from kunai_workflow_files_item where PETITION_ID=?",
                    new String[]{petitionId});
            // Only emptiness is tested, so one or many matching rows both give true and none gives
            // false.
            isNull = KunaiCommonUtil.isCursorEmpty(cursor);
        }
        finally
        {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return !isNull;
    }
}
