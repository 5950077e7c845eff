/*
 * Records sync history events and reads or purges them, always in the shared base database
 * whatever app the event came from. Each method looks up the reference-counted database, acquires
 * it for a SyncHistoryDao and releases it in a finally block, so the count drops on success and
 * failure alike. Any SQLException from the DAO is rethrown as a KunaiException with code
 * cbmb_database_00001 and the driver's message as detail.
 */
package com.cybozu.kunailite.common.database.dao;

import android.content.Context;
import android.database.SQLException;

import com.cybozu.kunailite.common.bean.SyncRecord;
import com.cybozu.kunailite.common.bean.ResultFilter;
import com.cybozu.kunailite.common.bean.ProgressStage;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.database.SyncHistoryDao;
import com.cybozu.kunailite.common.constant.AppType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventRepository extends DbRepository {

    public EventRepository(Context context) {
        super(context);
    }

    /**
     * Builds a SyncRecord stamped with the current time and stores it. appType is saved only as
     * the record's source and does not pick the database. Returns the value dao.insert reports.
     */
    public long insertEvent(ResultFilter result, ProgressStage stage, AppType appType, String name, String msg, String url, String desc, int code) throws KunaiException {
        long result2 = 0l;
        ReferenceCountedDatabase mdb = DatabaseManager.getInstance(this.context, AppType.BASE);
        try {
            SyncHistoryDao dao = new SyncHistoryDao(mdb.acquire());
            SyncRecord record = new SyncRecord();
            record.setDate(Calendar.getInstance().getTime());
            record.setErrorMessage(msg);
            record.setProgressStage(stage);
            record.setName(name);
            record.setResultFilter(result);
            record.setSource(appType);
            record.setUrl(url);
            record.setDescription(desc);
            record.setResultCode(code);
            result2 = dao.insert(record);
        } catch (SQLException ex) {
            KunaiException ee = new KunaiException(ex);
            ee.setCode("cbmb_database_00001");
            ee.setDetail(ex.getMessage());
            throw ee;
        } finally {
            mdb.release();
        }

        return result2;
    }

    public void deleteOldEvents() throws KunaiException {
        ReferenceCountedDatabase mdb = DatabaseManager.getInstance(this.context, AppType.BASE);
        try {
            SyncHistoryDao dao = new SyncHistoryDao(mdb.acquire());
            Date now = Calendar.getInstance().getTime();
            // cut-off is the start of the day eight days ago
            Date checkDate = new Date(now.getTime() - 8 * 24 * 60 * 60 * 1000);
            // The deprecated setters work in the device's local time zone. For example, a call at
            // 15:30 on the 10th gives 15:30 on the 2nd, then 00:00:00 on the 2nd local time.
            checkDate.setHours(0);
            checkDate.setMinutes(0);
            checkDate.setSeconds(0);
            dao.deleteBefore(checkDate);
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
     * The DAO's list is returned as is. It is fetched before release runs, so the caller still
     * holds it after the database is released.
     */
    public List listEvents(Date date, ResultFilter resultFilter) throws KunaiException {
        ReferenceCountedDatabase mdb = DatabaseManager.getInstance(this.context, AppType.BASE);

        try {
            SyncHistoryDao dao = new SyncHistoryDao(mdb.acquire());
            List records = dao.findByDateAndResult(date, resultFilter);
            return records;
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
