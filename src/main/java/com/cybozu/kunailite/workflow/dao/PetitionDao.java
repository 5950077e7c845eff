/*
 * Stores workflow petitions in the kunai_workflow_petitions table and reads them back, alone or
 * joined with folder membership, the current route step, pending sync items and attachment counts.
 * add2 writes a Petition's fields into fixed columns, and readPetition reads the same fields back
 * by position 1 to 12. Every query that feeds readPetition must therefore select the petition
 * columns in table order, with ID at index 0. The list queries attach a TransferTask and an
 * editable flag to each Petition, and getPetitionsAppliedBetween also wraps each one in a
 * NotificationQuery. The list queries return null, not an empty list, when no row matches.
 */
package com.cybozu.kunailite.workflow.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cybozu.kunailite.common.bean.MailRecord;
import com.cybozu.kunailite.common.bean.NotificationQuery;
import com.cybozu.kunailite.common.bean.TaggedItem;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.BaseDao;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.workflow.model.Petition;
import com.cybozu.kunailite.workflow.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PetitionDao extends BaseDao
{
    public PetitionDao(final SQLiteDatabase database) {
        super(database);
        tableName = "kunai_workflow_petitions";
    }
    
    /**
     * Ignores null and casts anything else to Petition, so any other type throws
     * ClassCastException. Each field goes to the column that readPetition reads back into the same
     * setter: getCreatedBy is stored in SERIAL_NUMBER and read from index 2 into setCreatedBy.
     * Changing one side means changing the other.
     */
    @Override
    public void add2(final Object o) {
        final Petition petition = (Petition)o;
        if (petition != null) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("PETITION_ID", petition.getId());
            contentValues.put("SERIAL_NUMBER", petition.getCreatedBy());
            contentValues.put("TITLE", petition.getApplicantName());
            // Stored as 1 or 0; readPetition treats only 1 as true.
            contentValues.put("URGENT", petition.getUnread() ? 1 : 0);
            contentValues.put("STATUS", petition.getFormName());
            contentValues.put("STATUS_TYPE", petition.getPriority());
            // A missing applicant stores empty strings in both applicant columns rather than null,
            // so a petition read back always gets a UserInfo with empty name and code.
            contentValues.put("APPLICANT_ID", (petition.getApplicant() == null) ? "" : petition.getApplicant().getName());
            contentValues.put("APPLICANT_NAME", (petition.getApplicant() == null) ? "" : petition.getApplicant().getCode());
            contentValues.put("APPLIED_DATETIME", petition.getCreatedAt());
            contentValues.put("PROXY_APPLICANT_NAME", (petition.getApprover() != null) ? petition.getApprover().getCode() : "");
            contentValues.put("PROCESSING_STEP_ID", petition.getSubject());
            contentValues.put("VERSION", petition.getRouteName());
            // The row id returned by insert is not used here.
            this.database.insert(this.tableName, (String)null, contentValues);
        }
    }
    
    @Override
    public void addAll(final List list) {
    }
    
    @Override
    public long insert(final Object o) {
        final Petition petition = (Petition)o;
        return 0L;
    }
    
    @Override
    public int count2() {
        return 0;
    }
    
    /**
     * Removes only the petition row. Route steps, processors and send-back steps for the same
     * PETITION_ID live in other tables and are deleted through their own DAOs.
     */
    public void deleteByPetitionId(final String s) {
        this.database.execSQL("delete from kunai_workflow_petitions where PETITION_ID = ?", new String[] { s });
    }
    
    /**
     * Lists the petitions filed in folder type s with their pending sync item and attachment
     * count, or null when none match. Petitions whose current step is an approval step come first
     * (IS_APPROVAL_STEP 1, then 0, then null in a descending SQLite sort). Urgent ones come next,
     * then the oldest applied, and a higher PETITION_ID breaks the final tie.
     */
    public List getPetitionsByFolderType(final String s) {
        final StringBuilder sb = new StringBuilder();
        sb.append("select pt.ID,pt.PETITION_ID, pt.SERIAL_NUMBER , pt.TITLE, pt.URGENT , pt.STATUS , pt.STATUS_TYPE , pt.APPLICANT_ID , pt.APPLICANT_NAME , pt.APPLIED_DATETIME , pt.PROXY_APPLICANT_NAME , pt.PROCESSING_STEP_ID,pt.VERSION,");
        sb.append("pending.col_action as pending_action, pending.col_master_id as pending_id,pending.col_status as sync_status,pending.col_message as sync_message,pending.col_create as pending_date,");
        sb.append("file.num ");
        sb.append("from kunai_workflow_petition_folder fl, kunai_workflow_petitions pt ");
        // The LEFT JOIN keeps petitions with no matching current step; st is used only for
        // ordering.
        sb.append("LEFT JOIN kunai_workflow_route_steps st on pt.PETITION_ID=st.PETITION_ID and pt.PROCESSING_STEP_ID=st.ROUTE_STEP_ID ");
        sb.append("LEFT JOIN tab_cb_pending_pendingitems as pending on pending.col_master_id = pt.PETITION_ID ");
        // Counts attachments per petition; a petition with no attachments gets null in file.num
        // rather than 0.
        sb.append("LEFT JOIN (select count(wf.FILE_ID) as num,wf.PETITION_ID from kunai_workflow_files_item wf GROUP BY wf.PETITION_ID) as file on file.PETITION_ID = pt.PETITION_ID ");
        // The folder table is joined only through this condition, so a petition not filed under
        // folder type s is excluded.
        sb.append("where fl.FOLDER_TYPE=? and fl.PETITION_ID=pt.PETITION_ID ");
        sb.append("order by st.IS_APPROVAL_STEP desc, pt.URGENT desc, pt.APPLIED_DATETIME , pt.PETITION_ID desc");
        List<Petition> list = null;
        Cursor rawQuery = null;
        try {
            rawQuery = this.database.rawQuery(sb.toString(), new String[] { s });
            if (!KunaiCommonUtil.isCursorEmpty(rawQuery)) {
                list = new ArrayList<Petition>();
                Petition e;
                do {
                    // readPetition consumes columns 1 to 12; the columns after that carry the
                    // pending-item join and the file count.
                    e = this.readPetition(rawQuery);
                    // column 13 starts the pending item, column 18 is its sync message
                    e.setStatus(TransferTask.fromCursor(rawQuery, 13));
                    e.setEditable(true ^ androidx.core.app.h.e(rawQuery.getString(18)));
                    list.add(e);
                } while (rawQuery.moveToNext());
            }
        }
        finally {
            // Runs on every path, including when rawQuery itself throws, in which case the cursor
            // variable is still null.
            KunaiCommonUtil.closeCursor(rawQuery);
        }
        return list;
    }
    
    /**
     * Looks up one petition with select *, so readPetition's positions rely on the table's column
     * order. If several rows share the id, each is read and the last one wins; the result is null
     * when none match.
     */
    public Petition getPetitionById(final String s) {
        Cursor rawQuery = null;
        Petition e = null;
        try {
            rawQuery = this.database.rawQuery("select * from kunai_workflow_petitions where PETITION_ID = ?", new String[] { s });
            if (!KunaiCommonUtil.isCursorEmpty(rawQuery)) {
                do {
                    e = this.readPetition(rawQuery);
                } while (rawQuery.moveToNext());
            }
        }
        finally {
            KunaiCommonUtil.closeCursor(rawQuery);
        }
        return e;
    }
    
    /**
     * Returns TaggedItem pairs of PETITION_ID (entry id) and VERSION (entry key) for folder type
     * s, or null when there are none.
     */
    public List getPetitionVersionsByFolderType(final String s) {
        return this.queryPetitionVersions("select p.PETITION_ID,p.VERSION from kunai_workflow_petitions p, kunai_workflow_petition_folder f where p.PETITION_ID = f.PETITION_ID and f.FOLDER_TYPE = ?", s);
    }
    
    /**
     * Urgent petitions in the unprocessed folder, oldest applied first. Unlike
     * getPetitionsByFolderType, it has no route-step join, so approval steps do not affect the
     * order.
     */
    public List getPetitionsByUrgency() {
        final StringBuilder sb = new StringBuilder();
        sb.append("select pt.ID,pt.PETITION_ID, pt.SERIAL_NUMBER , pt.TITLE, pt.URGENT , pt.STATUS , pt.STATUS_TYPE , pt.APPLICANT_ID , pt.APPLICANT_NAME , pt.APPLIED_DATETIME , pt.PROXY_APPLICANT_NAME , pt.PROCESSING_STEP_ID,pt.VERSION,");
        sb.append("pending.col_action as pending_action, pending.col_master_id as pending_id,pending.col_status as sync_status,pending.col_message as sync_message,pending.col_create as pending_date,");
        sb.append("file.num ");
        sb.append("from kunai_workflow_petition_folder fl, kunai_workflow_petitions pt ");
        sb.append("LEFT JOIN tab_cb_pending_pendingitems as pending on pending.col_master_id = pt.PETITION_ID ");
        sb.append("LEFT JOIN (select count(wf.FILE_ID) as num,wf.PETITION_ID from kunai_workflow_files_item wf GROUP BY wf.PETITION_ID) as file on file.PETITION_ID = pt.PETITION_ID ");
        sb.append("where fl.FOLDER_TYPE=? and pt.URGENT =? and fl.PETITION_ID=pt.PETITION_ID ");
        sb.append("order by pt.APPLIED_DATETIME asc");
        List<Petition> list = null;
        Cursor rawQuery = null;
        try {
            // folder type "0" is the unprocessed folder
            rawQuery = this.database.rawQuery(sb.toString(), new String[] { "0", "1" });
            if (!KunaiCommonUtil.isCursorEmpty(rawQuery)) {
                list = new ArrayList<Petition>();
                Petition e;
                do {
                    e = this.readPetition(rawQuery);
                    e.setStatus(TransferTask.fromCursor(rawQuery, 13));
                    e.setEditable(true ^ androidx.core.app.h.e(rawQuery.getString(18)));
                    list.add(e);
                } while (rawQuery.moveToNext());
            }
        }
        finally {
            KunaiCommonUtil.closeCursor(rawQuery);
        }
        return list;
    }
    
    /**
     * Counts folder-type-0 rows joined to petitions, and returns 0 when the cursor is empty. The
     * route-step LEFT JOIN keeps petitions without a current step in the count.
     */
    public int countInboxPetitions() {
        Cursor rawQuery = null;
        int int1 = 0;
        try {
            rawQuery = this.database.rawQuery("select count(*) from kunai_workflow_petitions pt join kunai_workflow_petition_folder fl on fl.PETITION_ID=pt.PETITION_ID LEFT JOIN kunai_workflow_route_steps st on pt.PETITION_ID=st.PETITION_ID and pt.PROCESSING_STEP_ID=st.ROUTE_STEP_ID where fl.FOLDER_TYPE=0", (String[])null);
            if (!KunaiCommonUtil.isCursorEmpty(rawQuery)) {
                int1 = rawQuery.getInt(0);
            }
            else {
                int1 = 0;
            }
            // Returning inside try still runs the finally block, so the cursor is closed after the
            // count is read.
            return int1;
        }
        finally {
            KunaiCommonUtil.closeCursor(rawQuery);
        }
    }
    
    /**
     * Maps the current row to a new Petition; the cursor must already be on a row, and column 0
     * (ID) is skipped. Applicant and approver are always created, so callers can dereference
     * getApplicant() without a null check; the approver gets only its code.
     */
    private Petition readPetition(final Cursor cursor) {
        final Petition petition = new Petition();
        petition.setId(cursor.getString(1));
        petition.setCreatedBy(cursor.getString(2));
        petition.setApplicantName(cursor.getString(3));
        if (cursor.getInt(4) == 1) {
            petition.setUnread(true);
        }
        else {
            petition.setUnread(false);
        }
        petition.setFormName(cursor.getString(5));
        petition.setPriority(cursor.getInt(6));
        final UserInfo applicant = new UserInfo();
        applicant.setName(cursor.getString(7));
        applicant.setCode(cursor.getString(8));
        petition.setApplicant(applicant);
        // Read as a long, which getPetitionsAppliedBetween compares with numeric bounds.
        petition.setCreatedAt(cursor.getLong(9));
        final UserInfo approver = new UserInfo();
        approver.setCode(cursor.getString(10));
        petition.setApprover(approver);
        petition.setSubject(cursor.getString(11));
        petition.setRouteName(cursor.getString(12));
        return petition;
    }
    
    /**
     * Runs query s with the single argument s2 and reads columns 0 and 1 into TaggedItems. The
     * lock is on PetitionDao.class, so calls from every PetitionDao instance are serialized, not
     * only calls on this one.
     */
    private List queryPetitionVersions(final String s, final String s2) {
        synchronized (PetitionDao.class) {
            Cursor rawQuery = null;
            List<TaggedItem> list = null;
            try {
                rawQuery = this.database.rawQuery(s, new String[] { s2 });
                if (!KunaiCommonUtil.isCursorEmpty(rawQuery)) {
                    list = new ArrayList<TaggedItem>();
                    do {
                        final TaggedItem taggedItem = new TaggedItem();
                        taggedItem.setEntryId(rawQuery.getString(0));
                        taggedItem.setEntryKey(rawQuery.getString(1));
                        list.add(taggedItem);
                    } while (rawQuery.moveToNext());
                }
                // Still null here when the query returned no rows.
                return list;
            }
            finally {
                KunaiCommonUtil.closeCursor(rawQuery);
            }
        }
    }

    // get petitions with applied date between from and to

    public List getPetitionsAppliedBetween(long from, long to)
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("select pt.ID,pt.PETITION_ID, pt.SERIAL_NUMBER , pt.TITLE, pt.URGENT , pt.STATUS , pt.STATUS_TYPE , pt.APPLICANT_ID , " +
                "pt.APPLICANT_NAME , pt.APPLIED_DATETIME , pt.PROXY_APPLICANT_NAME , pt.PROCESSING_STEP_ID,pt.VERSION,");
        sb.append("pending.col_action as pending_action, pending.col_master_id as pending_id,pending.col_status as sync_status,pending.col_message " +
                "as sync_message,pending.col_create as pending_date,");
        sb.append("file.num ");
        sb.append("from kunai_workflow_petition_folder fl, kunai_workflow_petitions pt ");
        sb.append("LEFT JOIN kunai_workflow_route_steps st on pt.PETITION_ID=st.PETITION_ID and pt.PROCESSING_STEP_ID=st.ROUTE_STEP_ID ");
        sb.append("LEFT JOIN tab_cb_pending_pendingitems as pending on pending.col_master_id = pt.PETITION_ID ");
        sb.append("LEFT JOIN (select count(wf.FILE_ID) as num,wf.PETITION_ID from kunai_workflow_files_item wf GROUP BY wf.PETITION_ID) " +
                "as file on file.PETITION_ID = pt.PETITION_ID ");

        // folder type "0" is the unprocessed folder
        String[] args;
        // When both bounds are 0, no date filter applies. Otherwise the range is half-open: with
        // from=1000 and to=2000, a petition applied at 1000 is included and one at 2000 is not.
        // Only both being 0 skips the filter, so from=0, to=500 still restricts results to [0,
        // 500).
        if (from == 0 && to == 0) {
            sb.append("where fl.FOLDER_TYPE=? and fl.PETITION_ID=pt.PETITION_ID ");
            args = new String[] { "0" };

        } else {
            sb.append("where fl.FOLDER_TYPE=? and fl.PETITION_ID=pt.PETITION_ID and pt.applied_datetime>=? and pt.applied_datetime<? ");
            // Bound as strings in placeholder order: folder type, lower bound, upper bound.
            args = new String[] { "0", String.valueOf(from),
                    String.valueOf(to) };
        }

        sb.append("order by st.IS_APPROVAL_STEP desc, pt.URGENT desc, pt.APPLIED_DATETIME , pt.PETITION_ID desc");

        List<NotificationQuery> list = null;
        Cursor rawQuery = null;
        try {
            rawQuery = this.database.rawQuery(sb.toString(), args);
            if (!KunaiCommonUtil.isCursorEmpty(rawQuery)) {
                list = new ArrayList<NotificationQuery>();
                do {
                    Petition e = this.readPetition(rawQuery);

                    // Each row becomes a NotificationQuery holding the Petition as data and a
                    // MailRecord summarizing it.
                    final NotificationQuery nq = new NotificationQuery();
                    final MailRecord mailRecord = new MailRecord();
                    mailRecord.setTitle(e.getId());
                    mailRecord.setBcc(e.getFormName());
                    mailRecord.setSubject(e.getApplicantName());
                    // The date field holds the workflow app prefix, and the message id holds the
                    // applied timestamp as text: createdAt 1700 gives messageId "1700".
                    mailRecord.setDate(AppType.WORKFLOW.getPrefix());
                    // getApplicant() is never null here because readPetition always sets one.
                    mailRecord.setFolder(e.getApplicant().getCode());
                    mailRecord.setMessageId(String.valueOf(e.getCreatedAt()));
                    mailRecord.setFrom("0");
                    e.setStatus(TransferTask.fromCursor(rawQuery, 13));
                    e.setEditable(true ^ androidx.core.app.h.e(rawQuery.getString(18)));
                    nq.setData(e);
                    nq.setItem(mailRecord);
                    list.add(nq);
                } while (rawQuery.moveToNext());
            }
        } finally {
            KunaiCommonUtil.closeCursor(rawQuery);
        }
        // Null when no petition falls in the range.
        return list;
    }
}
