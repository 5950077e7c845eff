/*
 * Writes proxy entries from PetitionSummary objects into kunai_workflow_proxy. add2 and addAll
 * both funnel into insertProxy, which skips null entries and stores the title as PROXY_APPROVER_ID
 * and the index as PROXY_TYPE.
 */
package com.cybozu.kunailite.workflow.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.workflow.model.PetitionSummary;

import java.util.Iterator;
import java.util.List;

public class ProxyDao extends BaseDao
{
    public ProxyDao(final SQLiteDatabase database) {
        super(database);
        tableName = "kunai_workflow_proxy";
    }
    
    @Override
    public void add2(final Object o) {
        this.insertProxy((PetitionSummary)o);
    }
    
    @Override
    public long insert(final Object o) {
        final PetitionSummary petitionSummary = (PetitionSummary)o;
        return 0L;
    }
    
    /**
     * A null list throws NullPointerException, and a non-PetitionSummary element throws
     * ClassCastException after the earlier elements are already inserted.
     */
    @Override
    public void addAll(final List list) {
        final Iterator<PetitionSummary> iterator = list.iterator();
        while (iterator.hasNext()) {
            this.insertProxy(iterator.next());
        }
    }
    
    @Override
    public int count2() {
        return 0;
    }
    
    public void insertProxy(final PetitionSummary petitionSummary) {
        if (petitionSummary == null) {
            return;
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("PROXY_APPROVER_ID", petitionSummary.getTitle());
        contentValues.put("PROXY_TYPE", petitionSummary.getIndex());
        this.database.insert(this.tableName, (String)null, contentValues);
    }
}
