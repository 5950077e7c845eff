/*
 * Job service that does its work on a ServiceStartThread, plus a static helper that requests
 * security info for MDM connections. syncSecurityInfo loads the stored ScheduleItem and proceeds
 * only when its repeatCount is 2, prefixing the parentId path with a fixed host before calling
 * requestSecurityInfo; a KunaiException is logged and its code passed to h.f. onStartJob returns
 * true because the thread keeps working after it returns, and onStopJob returns false, asking for
 * no reschedule.
 */
package com.cybozu.kunailite.base;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import androidx.core.app.h;

import com.cybozu.kunailite.base.sync2.ConnectionCheckRequester;
import com.cybozu.kunailite.common.bean.ScheduleItem;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

public class KunaiSecurityService extends JobService {

    public static void syncSecurityInfo(Context context, boolean needDis) {
        ScheduleItem scheduleItem = KunaiCommonUtil.loadUserSettings(context);
        // 2: MDM (kunai) connection
        if (scheduleItem != null && scheduleItem.getRepeatCount() == 2) {
            String url = scheduleItem.getParentId();
            if (!h.e(url)) {
                try {
                    ConnectionCheckRequester requester = new ConnectionCheckRequester(context);
                    requester.requestSecurityInfo("https://m.app.example" + url, needDis);
                } catch (KunaiException e) {
                    Logger.warning(e);
                    h.f(context, e.getCode());
                }
            }
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        (new ServiceStartThread(this, jobParameters)).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
