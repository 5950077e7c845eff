/*
 * Stores and reads the folder types a petition is filed under, one row per petition and type in
 * kunai_workflow_petition_folder. add2 and addAll write rows through insertFolder.
 * deleteByPetitionId removes every row of one petition. findFolderTypes returns a petition's types
 * as ascending integers. insertFolder does no check for existing rows, so adding the same folders
 * twice stores them twice.
 */
package com.cybozu.kunailite.workflow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.workflow.model.PetitionFolder;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class FolderDao extends BaseDao
{

    public FolderDao(SQLiteDatabase database)
    {
        super(database);
        // Sets the inherited table name that insertFolder and findFolderTypes use;
        // deleteByPetitionId names the table in its SQL text, so renaming the table means changing
        // both.
        tableName = "kunai_workflow_petition_folder";
    }

    /**
     * 申請フォルダタイプレコード登録する
     *
     * @param item 申請フォルダタイプ
     */
    @Override
    public void add2(Object item)
    {
        // An argument that is not a PetitionFolder fails here with ClassCastException, while null
        // passes through to insertFolder and is ignored there.
        insertFolder((PetitionFolder) item);
    }

    @Override
    public long insert(Object item)
    {
        PetitionFolder folder = (PetitionFolder) item;
        return 0;
    }

    /**
     * <p>申請フォルターを削除.</p>
     * @param petitionId 申請ID
     */
    public void deleteByPetitionId(String petitionId)
    {
        database.execSQL("delete from kunai_workflow_petition_folder where PETITION_ID = ?",
                    new String[]{petitionId});
    }

    @Override
    public int count2()
    {
        return 0;
    }

    /**
     * 申請フォルダータイプを取得.
     *
     * @param petitionId
     *            申請ID
     * @return 申請フォルダータイプList
     */
    public List findFolderTypes(String petitionId)
    {
        Cursor cursor = null;
        List folderList = null;
        try
        {
            // Only FOLDER_TYPE is selected, sorted ascending, so rows with types 3 and 1 give the
            // list [1, 3], and duplicate rows stay duplicated.
            cursor = database.query(tableName, new String[] { "FOLDER_TYPE" },
                    "PETITION_ID=?",
                    new String[] { petitionId }, null, null, "FOLDER_TYPE asc");
            // When the petition has no rows the method returns null rather than an empty list, so
            // callers must test for null.
            if (!KunaiCommonUtil.isCursorEmpty(cursor))
            {
                folderList = new ArrayList();
                // The loop reads the current row before advancing, so it depends on isCursorEmpty
                // leaving a non-empty cursor on its first row.
                do
                {
                    folderList.add(cursor.getInt(0));
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            KunaiCommonUtil.closeCursor(cursor);
        }
        return folderList;
    }

    /**
     * 申請フォルダレコード登録.
     *
     * @param petitionFolder
     *            申請フォルダー
     */
    public void insertFolder(PetitionFolder petitionFolder)
    {
        // A null folder is skipped without error, which also lets addAll pass over null entries.
        if (petitionFolder == null)
        {
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("PETITION_ID", petitionFolder.getPetitionId());
        contentValues.put("FOLDER_TYPE", petitionFolder.getFolderType());
        database.insert(tableName, null, contentValues);
    }

    /**
     * <p>申請フォルダ一覧登録.</p>
     * @param list 申請フォルダ一覧
     */
    @Override
    public void addAll(List list)
    {
        // The raw list is cast unchecked, so an element of another type fails only when the loop
        // reaches it, after the earlier elements are already inserted.
        List<PetitionFolder> folders = list;
        for (PetitionFolder folder : folders)
        {
            insertFolder(folder);
        }
    }
}
