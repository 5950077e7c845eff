/*
 * Stores and reads which operation types apply to a petition, one row per petition and type in
 * kunai_workflow_petitions_operations. add2 and addAll write through insertOperation, while insert
 * writes nothing. findByPetitionId rebuilds each row with only its petition ID and type. The
 * comment, user, petition and id fields are neither stored nor restored, so they come back null.
 * deleteByPetitionId clears all rows of one petition before a caller stores a new set.
 */
package com.cybozu.kunailite.workflow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.workflow.model.PetitionOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * 申請Sql
 */
@SuppressWarnings("unchecked")
public class OperationDao extends BaseDao
{
    /**
     * 申請Sqlコンストラクタ
     * @param database SQLiteDatabase
     */
    public OperationDao(SQLiteDatabase database)
    {
        super(database);
        tableName = "kunai_workflow_petitions_operations";
    }

    /**
     * 操作一覧情報作成
     *
     * @param petitionOperation 申請操作
     */
    @Override
    public void add2(Object petitionOperation)
    {
        // An argument that is not a PetitionOperation fails here with ClassCastException.
        insertOperation((PetitionOperation) petitionOperation);
    }

    /**
     * <p>常に0を返す.</p>
     *
     * @param item 申請操作
     */
    @Override
    public long insert(Object item)
    {
        PetitionOperation operation = (PetitionOperation) item;
        return 0;
    }

    /**
     * <p>申請操作削除.</p>
     * @param petitionId 申請ID
     */
    public void deleteByPetitionId(String petitionId)
    {
        database.execSQL(
                "delete from kunai_workflow_petitions_operations where PETITION_ID = ?",
                new String[]{petitionId});
    }

    @Override
    public int count2()
    {
        return 0;
    }

    /**
     * <p>申請操作一覧登録.</p>
     * @param list 申請操作一覧
     */
    @Override
    public void addAll(List list)
    {
        // The raw list is cast unchecked, so a wrong element type fails only when the loop reaches
        // it, after earlier elements are already stored, and a null list throws
        // NullPointerException.
        List<PetitionOperation> operations = list;
        for (PetitionOperation operation : operations)
        {
            insertOperation(operation);
        }
    }

    /**
     * <p>申請操作レコード登録.</p>
     *
     * @param petitionOperation 申請操作
     */
    public void insertOperation(PetitionOperation petitionOperation)
    {
        // Null is skipped without error, so null entries passed to addAll are ignored.
        if (petitionOperation == null)
        {
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("PETITION_ID", petitionOperation.getPetitionId());
        // The column is OPERATIONS_TYPE, which findByPetitionId reads back as column 2.
        contentValues
                .put("OPERATIONS_TYPE", petitionOperation.getOperationType());
        database.insert(tableName, null, contentValues);
    }

    /**
     * 申請操作情報取得.
     *
     * @param appliId 申請ID
     *
     * @return PetitionOperation リスト
     */
    public List findByPetitionId(String appliId)
    {
        Cursor cursor = null;
        List closeList = null;
        try
        {
            // select * is read by position: column 1 is the petition ID and column 2 the operation
            // type. Column 0 is not read, so the id field stays null.
            cursor = database
                    .rawQuery(
                            "select * from kunai_workflow_petitions_operations where PETITION_ID = ?",
                            new String[] { appliId });
            // No matching rows returns null rather than an empty list.
            if (!KunaiCommonUtil.isCursorEmpty(cursor))
            {
                closeList = new ArrayList();
                // The loop reads before advancing, relying on isCursorEmpty to leave the cursor on
                // the first row.
                do
                {
                    PetitionOperation operation = new PetitionOperation();
                    operation.setPetitionId(cursor.getString(1));
                    operation.setOperationType(cursor.getInt(2));
                    closeList.add(operation);
                }
                while (cursor.moveToNext());
            }
        }
        finally
        {
            // The cursor is closed in finally so a failed read does not leak it.
            KunaiCommonUtil.closeCursor(cursor);
        }
        return closeList;
    }
}
