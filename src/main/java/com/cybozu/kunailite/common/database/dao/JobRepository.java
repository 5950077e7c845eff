/*
 * Manages the per-app queue of pending transfer tasks, and each app type has its own database
 * obtained from DatabaseManager. Every public operation follows one pattern: acquire the
 * reference-counted database, run a PendingDao call, turn SQLException into a KunaiException coded
 * cbmb_database_00001, and release in finally. saveJob inserts a task or overwrites one with the
 * same file name, and it resets the task to Waiting either way. listAll feeds groupIdLists and
 * listSummaries, which reshape the whole queue for callers without further database calls.
 */
package com.cybozu.kunailite.common.database.dao;

import android.content.Context;
import android.database.SQLException;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.bean.TaskPair;
import com.cybozu.kunailite.common.bean.SyncStatus;
import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.database.PendingDao;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class JobRepository extends DbRepository {

    public JobRepository(Context context) {
        super(context);
    }

    /**
     * Resets queue bookkeeping to the current timestamp, Waiting status and an empty error code.
     * saveJob calls it on the update path too, so re-saving an existing task queues it again and
     * clears any earlier error code.
     */
    private void prepareForInsert(TransferTask task) {
        task.setDate(new Date());
        task.setStatus(SyncStatus.Waiting);
        task.setErrorCode("");
    }

    /**
     * Reads every task in the app's queue in one DAO call. groupIdLists and listSummaries share
     * it, so each of them opens the database only once.
     */
    private List<TransferTask> listAll(AppType appType) throws KunaiException {
        List<TransferTask> result = null;
        ReferenceCountedDatabase mdb = DatabaseManager.getInstance(this.context, appType);
        try {
            PendingDao dao = new PendingDao(mdb.acquire());
            result = dao.listAll();
        } catch (SQLException ex) {
            KunaiException ee = new KunaiException(ex);
            ee.setCode("cbmb_database_00001");
            ee.setDetail(ex.getMessage());
            throw ee;
        } finally {
            mdb.release();
        }
        return result;
    }

    /**
     * Upserts by master id, which is the task's file name. Returns the new row id after an insert,
     * or the existing row id after an overwrite.
     */
    public long saveJob(TransferTask task, AppType appType) throws KunaiException {
        long result = 0l;
        ReferenceCountedDatabase mdb = DatabaseManager.getInstance(this.context, appType);
        try {
            PendingDao dao = new PendingDao(mdb.acquire());
            String masterId = task.getFileName();
            // When h.e accepts the key, the task is inserted with no lookup.
            if (h.e(masterId)) {
                prepareForInsert(task);
                result = dao.insert(task);
            } else {
                TransferTask pTask = dao.findByMasterId(masterId);
                // The literal key "dummy" never takes the update branch. A task with that key
                // always becomes a new row, even when a row with the same key already exists.
                if (pTask != null && !"dummy".equals(masterId)) { // update TransferTask
                    // Copying the stored id onto the incoming task makes dao.update target that
                    // row. All other fields come from the caller's task.
                    result = pTask.getId();
                    task.setId(result);
                    prepareForInsert(task);
                    dao.update(task);
                } else { // insert TransferTask
                    prepareForInsert(task);
                    result = dao.insert(task);
                }
            }
        } catch (SQLException ex) {
            KunaiException ee = new KunaiException(ex);
            ee.setCode("cbmb_database_00001");
            ee.setDetail(ex.getMessage());
            throw ee;
        } finally {
            mdb.release();
        }
        return result;
    }

    /**
     * Splits the queue into three id lists returned under the keys idList, followIdList and
     * errorIdList. Tasks in Error status go to errorIdList and all others go to idList.
     */
    public HashMap groupIdLists(AppType appType) throws KunaiException {
        HashMap result = new HashMap();
        List<TransferTask> tasks = this.listAll(appType);
        List<String> idList = new ArrayList<String>();
        List<String> followIdList = new ArrayList<String>();
        List<String> errorIdList = new ArrayList<String>();
        for (TransferTask task : tasks) {
            String id = null;
            ActionType category = task.getCategory();
            SyncStatus status = task.getStatus();
            ActionType[] followCategorys = null;
            // Only MESSAGE and SCHEDULE have follow categories. For any other app type, every task
            // takes the non-follow branch.
            if (appType.equals(AppType.MESSAGE)) {
                followCategorys = new ActionType[]{ActionType.MessageAddFollow, ActionType.MessageDeleteFollow};
            } else if (appType.equals(AppType.SCHEDULE)) {
                followCategorys = new ActionType[]{ActionType.ScheduleFollowAdd, ActionType.ScheduleFollowDelete};
            }
            // For follow tasks the id comes from remark, and the file name goes to followIdList
            // whatever the status. Example: a MESSAGE task with category MessageAddFollow, remark
            // r1, file name f1 and status Waiting adds r1 to idList and f1 to followIdList. The
            // same task in Error puts r1 in errorIdList and still puts f1 in followIdList.
            if (followCategorys != null && Arrays.asList(followCategorys).contains(category)) { // follow
                id = task.getRemark();
                if (status.equals(SyncStatus.Error)) {
                    KunaiCommonUtil.addIfNotEmpty(errorIdList, id);
                } else {
                    KunaiCommonUtil.addIfNotEmpty(idList, id);
                }
                String fid = task.getFileName();
                KunaiCommonUtil.addIfNotEmpty(followIdList, fid);
            } else {
                // Non-follow tasks are identified by their file name, the same key saveJob matches
                // on.
                id = task.getFileName();
                if (status.equals(SyncStatus.Error)) {
                    KunaiCommonUtil.addIfNotEmpty(errorIdList, id);
                } else {
                    KunaiCommonUtil.addIfNotEmpty(idList, id);
                }
            }
        }
        result.put("idList", idList);
        result.put("followIdList", followIdList);
        result.put("errorIdList", errorIdList);
        return result;
    }

    public TransferTask findJob(long id, AppType appType) throws KunaiException {
        TransferTask task = null;
        ReferenceCountedDatabase mdb = DatabaseManager.getInstance(this.context, appType);
        try {
            PendingDao dao = new PendingDao(mdb.acquire());
            task = dao.findById(id);
        } catch (SQLException ex) {
            KunaiException ee = new KunaiException(ex);
            ee.setCode("cbmb_database_00001");
            ee.setDetail(ex.getMessage());
            throw ee;
        } finally {
            mdb.release();
        }
        return task;
    }

    /**
     * Writes the task exactly as given. Unlike saveJob, it does not reset the date, status or
     * error code.
     */
    public void updateJob(TransferTask task, AppType appType) throws KunaiException {
        ReferenceCountedDatabase mdb = DatabaseManager.getInstance(this.context, appType);
        try {
            PendingDao dao = new PendingDao(mdb.acquire());
            dao.update(task);
        } catch (SQLException ex) {
            KunaiException ee = new KunaiException(ex);
            ee.setCode("cbmb_database_00001");
            ee.setDetail(ex.getMessage());
            throw ee;
        } finally {
            mdb.release();
        }
    }

    /**
     * Pairs each queued task with the app type it was read from, keeping the order the DAO
     * returned.
     */
    public List<TaskPair> listSummaries(AppType appType) throws KunaiException {
        List<TaskPair> result = new ArrayList<TaskPair>();
        List<TransferTask> tasks = this.listAll(appType);
        for (TransferTask task : tasks) {
            TaskPair p = new TaskPair();
            p.setTask(task);
            p.setAttachment(appType);
            result.add(p);
        }
        return result;
    }

    /**
     * Passes the id and status straight to the DAO without loading the task first.
     */
    public void updateStatus(long id, SyncStatus status, AppType appType) throws KunaiException {
        ReferenceCountedDatabase mdb = DatabaseManager.getInstance(this.context, appType);
        try {
            PendingDao dao = new PendingDao(mdb.acquire());
            dao.updateStatus(id, status);
        } catch (SQLException ex) {
            KunaiException ee = new KunaiException(ex);
            ee.setCode("cbmb_database_00001");
            ee.setDetail(ex.getMessage());
            throw ee;
        } finally {
            mdb.release();
        }
    }

    /**
     * Looks up by the same key as saveJob and findJobByKey. Returns true when the DAO finds a
     * matching row.
     */
    public boolean existsByKey(String masterId, AppType appType) throws KunaiException {
        ReferenceCountedDatabase mdb = DatabaseManager.getInstance(this.context, appType);

        try {
            PendingDao dao = new PendingDao(mdb.acquire());
            return dao.findByMasterId(masterId) != null;
        } catch (SQLException ex) {
            KunaiException ee = new KunaiException(ex);
            ee.setCode("cbmb_database_00001");
            ee.setDetail(ex.getMessage());
            throw ee;
        } finally {
            mdb.release();
        }
    }

    public void deleteJob(long id, AppType appType) throws KunaiException {
        ReferenceCountedDatabase mdb = DatabaseManager.getInstance(this.context, appType);
        try {
            PendingDao dao = new PendingDao(mdb.acquire());
            // The DAO takes the id as a string, so the numeric id is converted here.
            dao.deleteById(String.valueOf(id));
        } catch (SQLException ex) {
            KunaiException ee = new KunaiException(ex);
            ee.setCode("cbmb_database_00001");
            ee.setDetail(ex.getMessage());
            throw ee;
        } finally {
            mdb.release();
        }
    }

    public int countJobs(AppType appType) throws KunaiException {
        ReferenceCountedDatabase mdb = DatabaseManager.getInstance(this.context, appType);
        try {
            PendingDao dao = new PendingDao(mdb.acquire());
            return dao.count2();
        } catch (SQLException ex) {
            KunaiException ee = new KunaiException(ex);
            ee.setCode("cbmb_database_00001");
            ee.setDetail(ex.getMessage());
            throw ee;
        } finally {
            mdb.release();
        }
    }

    /**
     * Returns the DAO's result for the given statuses in this app's database.
     */
    public List findByStatuses(AppType appType, SyncStatus[] statuses) throws KunaiException {
        ReferenceCountedDatabase mdb = DatabaseManager.getInstance(this.context, appType);
        try {
            PendingDao dao = new PendingDao(mdb.acquire());
            return dao.findByStatuses(statuses);
        } catch (SQLException ex) {
            KunaiException ee = new KunaiException(ex);
            ee.setCode("cbmb_database_00001");
            ee.setDetail(ex.getMessage());
            throw ee;
        } finally {
            mdb.release();
        }

    }

    /**
     * This is the same master-id lookup that saveJob uses to choose between update and insert, and
     * it returns whatever the DAO yields.
     */
    public TransferTask findJobByKey(String key, AppType type) throws KunaiException {
        ReferenceCountedDatabase mdb = DatabaseManager.getInstance(this.context, type);
        try {
            PendingDao dao = new PendingDao(mdb.acquire());
            return dao.findByMasterId(key);
        } catch (SQLException ex) {
            KunaiException ee = new KunaiException(ex);
            ee.setCode("cbmb_database_00001");
            ee.setDetail(ex.getMessage());
            throw ee;
        } finally {
            mdb.release();
        }
    }
}
