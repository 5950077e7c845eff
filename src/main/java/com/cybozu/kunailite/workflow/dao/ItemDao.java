/*
 * Stores and reads the items of a petition in kunai_workflow_items. Rows are written one at a time
 * through insert, which returns the new row ID, while add2 and addAll write nothing.
 * findByPetitionId rebuilds PetitionItem objects by column position, so its indexes must follow
 * the table's column order. deleteByPetitionId clears every item row of one petition.
 */
package com.cybozu.kunailite.workflow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.workflow.model.PetitionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 申請Sql
 */
@SuppressWarnings("unchecked")
public class ItemDao extends BaseDao
{
    /**
     * 申請Sqlコンストラクタ
     * @param database SQLiteDatabase
     */
    public ItemDao(SQLiteDatabase database)
    {
        super(database);
        tableName = "kunai_workflow_items";
    }

    /**
     * 登録処理なし.
     *
     * @param petitionItem
     *            申請情報
     */
    @Override
    public void add2(Object petitionItem)
    {
        PetitionItem item = (PetitionItem) petitionItem;
    }

    @Override
    public long insert(Object petitionItem)
    {
        PetitionItem item = (PetitionItem) petitionItem;
        // A null item writes nothing and returns 0; otherwise the result is the row ID from
        // SQLiteDatabase.insert, which is -1 when the insert fails.
        if (item == null)
        {
            return 0;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("PETITION_ID", item.getPetitionId());
        contentValues.put("NAME", item.getName());
        contentValues.put("TYPE", item.getType());
        contentValues.put("VALUE", item.getValue());
        // The boolean is stored as 1 or 0, the form findByPetitionId decodes at column 5.
        contentValues.put("RIGHT_ALIGN", item.getRightAlign() ? 1 : 0);
        return database.insert(tableName, null, contentValues);
    }

    /**
     * <p>申請項目削除.</p>
     * @param petitionId 申請ID
     */
    public void deleteByPetitionId(String petitionId)
    {
        database.execSQL("delete from kunai_workflow_items where PETITION_ID = ?",
            new String[]{petitionId});
    }

    @Override
    public void addAll(List list)
    {
    }

    @Override
    public int count2()
    {
        return 0;
    }

    /**
     * 申請項目一覧を取得する.
     *
     * @param appliId 申請ID
     *
     * @return 申請項目一覧
     */
    public List findByPetitionId(String appliId)
    {
        Cursor cursor = null;
        List closeList = null;
        try
        {
            // select * ties the reads below to column order: 0 key, 1 petition ID, 2 name, 3 type,
            // 4 value, 5 right-align flag. Column 0 is not written by insert.
            cursor = database.rawQuery("select * from kunai_workflow_items where PETITION_ID = ?",
                    new String[]{appliId});
            // No matching rows leaves the result null, not an empty list.
            if (!KunaiCommonUtil.isCursorEmpty(cursor))
            {
                closeList = new ArrayList();
                // Reading before moveToNext relies on isCursorEmpty having placed the cursor on
                // the first row.
                do
                {
                    PetitionItem item = new PetitionItem();
                    item.setKey(cursor.getString(0));
                    item.setPetitionId(cursor.getString(1));
                    item.setName(cursor.getString(2));
                    item.setType(cursor.getInt(3));
                    item.setValue(cursor.getString(4));
                    int i = cursor.getInt(5);
                    // Only exactly 1 means right-aligned; 0 or any other stored value gives false.
                    if (i == 1)
                    {
                        item.setRightAlign(true);
                    }
                    else
                    {
                        item.setRightAlign(false);
                    }
                    closeList.add(item);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            // Closing in finally releases the cursor even when the query or a column read throws.
            KunaiCommonUtil.closeCursor(cursor);
        }
        return closeList;
    }
}
