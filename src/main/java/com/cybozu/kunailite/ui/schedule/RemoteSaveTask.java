/*
 * Background task that calls updateIfNewer on a RecordSyncRepository with the first three params
 * cast to strings. It shows neither a progress dialog nor an error dialog, and the fragment
 * argument is not kept.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;

import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;

class RemoteSaveTask extends ManagedTask
{
    public RemoteSaveTask(BaseSubmitFragment fragment,Activity activity)
    {
        super(activity);
        setShowErrorDialog(false);
        setShowDialog(false);
    }

    /**
     * <P>更新同步。<br>
     * 异步后台执行任务</p>
     * @return 异常对象
     */
    @Override
    protected Object doInBackground(Object[] params)
    {
        // The exception is returned rather than thrown, so the result is null on success and the
        // KunaiException on failure. params must hold at least three strings.
        KunaiException e=null;
            try
            {
                RecordSyncRepository recordSyncRepository = new RecordSyncRepository(getContext());
                recordSyncRepository.updateIfNewer((String)params[0], (String)params[1], (String)params[2]);
            }
            catch(KunaiException e1)
            {
                e = e1;
            }
     
        return e;
    }

}
