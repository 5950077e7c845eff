/*
 * Records which route steps a petition can be sent back to, as petition-id/step-id pairs in
 * tab_cb_workflow_sendbacksteps. Writes go through insertSendBackStep, reached from insert and
 * addAll. getSendBackSteps joins the pairs with kunai_workflow_route_steps to attach each step's
 * NAME as a label.
 */
package com.cybozu.kunailite.workflow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.workflow.model.OptionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SendBackStepDao extends BaseDao
{
    public SendBackStepDao(final SQLiteDatabase database) {
        super(database);
        tableName = "tab_cb_workflow_sendbacksteps";
    }
    
    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 on failure; a null item
     * throws NullPointerException.
     */
    public long insertSendBackStep(final OptionItem optionItem) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("col_petition_id", optionItem.getKey());
        contentValues.put("col_step_id", optionItem.getValue());
        return this.database.insert(this.tableName, (String)null, contentValues);
    }
    
    @Override
    public long insert(final Object o) {
        return this.insertSendBackStep((OptionItem)o);
    }
    
    /**
     * Returns without inserting when KunaiCommonUtil.isCollectionEmpty reports the list empty; the
     * per-row ids are not collected.
     */
    @Override
    public void addAll(final List list) {
        if (!KunaiCommonUtil.isCollectionEmpty(list)) {
            final Iterator<OptionItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                this.insertSendBackStep(iterator.next());
            }
        }
    }
    
    public void deleteByPetitionId(final String s) {
        // Uses SQLiteDatabase.delete with a where clause rather than execSQL, unlike the other
        // DAOs' deleteByPetitionId.
        this.database.delete(this.tableName, "col_petition_id=?", new String[] { s });
    }
    
    public List getSendBackSteps(final String s) {
        Cursor rawQuery = null;
        ArrayList<OptionItem> list = null;
        try {
            // An inner join, so a pair whose step id has no row in kunai_workflow_route_steps for
            // the same petition is left out. The result is null when no pair remains; key is the
            // petition id, value the step id, and label the step name.
            rawQuery = this.database.rawQuery("select sendback.col_petition_id,sendback.col_step_id,step.NAME from tab_cb_workflow_sendbacksteps sendback,kunai_workflow_route_steps step where sendback.col_petition_id = ? and step.PETITION_ID = sendback.col_petition_id and sendback.col_step_id = step.ROUTE_STEP_ID", new String[] { s });
            if (!KunaiCommonUtil.isCursorEmpty(rawQuery)) {
                list = new ArrayList<OptionItem>();
                do {
                    final OptionItem optionItem = new OptionItem();
                    optionItem.setKey(rawQuery.getString(0));
                    optionItem.setValue(rawQuery.getString(1));
                    optionItem.setLabel(rawQuery.getString(2));
                    list.add(optionItem);
                } while (rawQuery.moveToNext());
            }
        }
        finally {
            KunaiCommonUtil.closeCursor(rawQuery);
        }
        return list;
    }
}
