/*
 * Persists the approval route steps of petitions in kunai_workflow_route_steps and reads them back
 * per petition. insertRouteStep is the single write path, used by add2 and addAll. getRouteSteps
 * maps select * rows by position, so its indices depend on the table's column order. The
 * IS_APPROVAL_STEP flag written here drives ordering in PetitionDao's folder queries, and NAME
 * supplies labels to SendBackStepDao.getSendBackSteps.
 */
package com.cybozu.kunailite.workflow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.workflow.model.ApprovalStep;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RouteStepDao extends BaseDao
{
    public RouteStepDao(final SQLiteDatabase database) {
        super(database);
        tableName = "kunai_workflow_route_steps";
    }
    
    @Override
    public void add2(final Object o) {
        this.insertRouteStep((ApprovalStep)o);
    }
    
    @Override
    public void addAll(final List list) {
        final Iterator<ApprovalStep> iterator = list.iterator();
        while (iterator.hasNext()) {
            this.insertRouteStep(iterator.next());
        }
    }
    
    @Override
    public long insert(final Object o) {
        final ApprovalStep approvalStep = (ApprovalStep)o;
        return 0L;
    }
    
    @Override
    public int count2() {
        return 0;
    }
    
    public void deleteByPetitionId(final String s) {
        // Logs the SQL text with the id appended after the placeholder; the delete itself binds
        // the id separately.
        Log.v("DELETE_BY_PETITION_ID", "delete from kunai_workflow_route_steps where PETITION_ID = ?" + s);
        this.database.execSQL("delete from kunai_workflow_route_steps where PETITION_ID = ?", new String[] { s });
    }
    
    /**
     * Null steps are ignored. getRequired is stored as 1 or 0, and getRouteSteps treats only 1 as
     * required.
     */
    public void insertRouteStep(final ApprovalStep approvalStep) {
        if (approvalStep == null) {
            return;
        }
        final ContentValues contentValues = new ContentValues();
        contentValues.put("PETITION_ID", approvalStep.getCode());
        contentValues.put("ROUTE_STEP_ID", approvalStep.getTitle());
        contentValues.put("NAME", approvalStep.getDescription());
        contentValues.put("TYPE", approvalStep.getOwner());
        contentValues.put("IS_APPROVAL_STEP", approvalStep.getRequired() ? 1 : 0);
        this.database.insert(this.tableName, (String)null, contentValues);
    }
    
    /**
     * Returns every step row for petition s in the order SQLite yields them, or null when there
     * are none. Column 0 is skipped, and columns 1 to 5 go to title, code, description, owner and
     * the required flag.
     */
    public List getRouteSteps(final String s) {
        Cursor rawQuery = null;
        ArrayList<ApprovalStep> list = null;
        try {
            rawQuery = this.database.rawQuery("select * from kunai_workflow_route_steps where PETITION_ID = ? ", new String[] { s });
            if (!KunaiCommonUtil.isCursorEmpty(rawQuery)) {
                list = new ArrayList<ApprovalStep>();
                do {
                    final ApprovalStep approvalStep = new ApprovalStep();
                    approvalStep.setTitle(rawQuery.getString(1));
                    approvalStep.setCode(rawQuery.getString(2));
                    approvalStep.setDescription(rawQuery.getString(3));
                    approvalStep.setOwner(rawQuery.getString(4));
                    if (rawQuery.getInt(5) == 1) {
                        approvalStep.setRequired(true);
                    }
                    else {
                        approvalStep.setRequired(false);
                    }
                    list.add(approvalStep);
                } while (rawQuery.moveToNext());
            }
        }
        finally {
            KunaiCommonUtil.closeCursor(rawQuery);
        }
        return list;
    }
}
