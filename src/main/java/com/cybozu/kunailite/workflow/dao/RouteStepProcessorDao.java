/*
 * Stores who processed each route step of a petition in kunai_workflow_route_step_processors,
 * using FileDownloadInfo objects to carry the values. insertProcessor writes seven fields, and
 * readProcessor reads seven columns by position from select *. getProcessors returns the rows for
 * one petition and step, and deleteByPetitionId removes all rows of a petition.
 */
package com.cybozu.kunailite.workflow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.workflow.model.FileDownloadInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RouteStepProcessorDao extends BaseDao
{
    public RouteStepProcessorDao(final SQLiteDatabase database) {
        super(database);
        tableName = "kunai_workflow_route_step_processors";
    }
    
    @Override
    public void add2(final Object o) {
        this.insertProcessor((FileDownloadInfo)o);
    }
    
    /**
     * A null list throws NullPointerException, and a wrong element type throws ClassCastException
     * after the earlier elements are inserted.
     */
    @Override
    public void addAll(final List list) {
        final Iterator<FileDownloadInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            this.insertProcessor(iterator.next());
        }
    }
    
    @Override
    public long insert(final Object o) {
        final FileDownloadInfo fileDownloadInfo = (FileDownloadInfo)o;
        return 0L;
    }
    
    @Override
    public int count2() {
        return 0;
    }
    
    public void deleteByPetitionId(final String s) {
        this.database.execSQL("delete from kunai_workflow_route_step_processors where PETITION_ID = ?", new String[] { s });
    }
    
    /**
     * Null items are skipped. getSize is stored as PROCESS_DATETIME and read back with getLong at
     * index 7 into setSize.
     */
    public void insertProcessor(final FileDownloadInfo fileDownloadInfo) {
        if (fileDownloadInfo == null) {
            return;
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("PETITION_ID", fileDownloadInfo.getId());
        contentValues.put("ROUTE_STEP_ID", fileDownloadInfo.getMasterId());
        contentValues.put("PROCESSOR_ID", fileDownloadInfo.getName());
        contentValues.put("PROCESSOR_NAME", fileDownloadInfo.getStatus());
        contentValues.put("PROCESSOR_RESULT", fileDownloadInfo.getDownloadPath());
        contentValues.put("PROCESSOR_COMMENT", fileDownloadInfo.getMimeType());
        contentValues.put("PROCESS_DATETIME", fileDownloadInfo.getSize());
        this.database.insert(this.tableName, (String)null, contentValues);
    }
    
    /**
     * The cursor must be on a row. Column 0 is skipped, and because getProcessors uses select *,
     * the field mapping depends on the table's column order.
     */
    private FileDownloadInfo readProcessor(final Cursor cursor) {
        final FileDownloadInfo fileDownloadInfo = new FileDownloadInfo();
        fileDownloadInfo.setName(cursor.getString(1));
        fileDownloadInfo.setId(cursor.getString(2));
        fileDownloadInfo.setMasterId(cursor.getString(3));
        fileDownloadInfo.setStatus(cursor.getString(4));
        fileDownloadInfo.setDownloadPath(cursor.getString(5));
        fileDownloadInfo.setMimeType(cursor.getString(6));
        fileDownloadInfo.setSize(cursor.getLong(7));
        return fileDownloadInfo;
    }
    
    /**
     * Unlike the other readers in these DAOs, returns an empty list, never null, when petition s
     * has no processors for step s2.
     */
    public List getProcessors(final String s, final String s2) {
        final ArrayList<FileDownloadInfo> list = new ArrayList<FileDownloadInfo>();
        Cursor rawQuery = null;
        try {
            rawQuery = this.database.rawQuery("select * from kunai_workflow_route_step_processors where PETITION_ID = ? and ROUTE_STEP_ID = ? ", new String[] { s, s2 });
            if (!KunaiCommonUtil.isCursorEmpty(rawQuery)) {
                do {
                    list.add(this.readProcessor(rawQuery));
                } while (rawQuery.moveToNext());
            }
        }
        finally {
            KunaiCommonUtil.closeCursor(rawQuery);
        }
        return list;
    }
}
