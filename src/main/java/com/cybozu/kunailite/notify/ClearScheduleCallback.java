/*
 * Ends a run that needs only the schedule check. On success it looks up whether the app_schedule
 * resource exists; if it does not, it cancels schedule alarms, clears the schedule database and
 * asks the list widget to refresh. It then reports SUCCESS with empty texts. On error it stores
 * the exception in the shared ResetResult, cancels schedule alarms and reports FAIL with the
 * exception's texts.
 */
package com.cybozu.kunailite.notify;

import android.content.Context;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.common.bean.ProgressStage;
import com.cybozu.kunailite.common.bean.ResultFilter;
import com.cybozu.kunailite.common.event.ErrorEvent;
import com.cybozu.kunailite.common.event.ErrorListener;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.schedule.ScheduleAlarmService;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;
import com.cybozu.kunailite.widget.ScheduleListWidget;

/**
 * 完了通知を受け、スケジュールが無効ならスケジュールデータを削除して結果を報告する。
 */
class ClearScheduleCallback implements ErrorListener {
    final NotificationCounter manager;
    final Context context;
    final ResetResult result;

    ClearScheduleCallback(final NotificationCounter manager,
                          final Context context,
                          final ResetResult result) {

        this.manager = manager;
        this.context = context;
        this.result = result;
    }

    @Override
    public void onError(final ErrorEvent event) {
        if (event == null) {
            // allSuccessful
            new ModuleMenuStore(context);
            try {
                // Absence of the schedule resource is the signal that local schedule data has to
                // be removed.
                boolean flag = manager.existsResource(R.string.app_schedule);
                if (!flag) {
                    // Cleanup order: alarms first, then the stored events, then a broadcast so the
                    // widget redraws from the now empty database.
                    ScheduleAlarmService.cancelAllAlarms(context);
                    new ScheduleRepository(context).clearDatabase();
                    context.sendBroadcast(ScheduleListWidget.getUpdateIntent(context));
                }
            } catch (KunaiException e) {
                // A failed check is only logged; SUCCESS is still reported below.
                Logger.warning(e);
            }
            // Four empty strings fill the code, reason, description and suggestion slots, because
            // a success carries no error texts.
            manager.reportStatus(ResultFilter.SUCCESS,
                    ProgressStage.COMPLETE,
                    AppType.ALL,
                    "",
                    "",
                    "",
                    "");
        } else {
            final KunaiException e = event.getError();
            result.error = e;
            // Alarms are cancelled on failure, while the schedule database is left as it is.
            ScheduleAlarmService.cancelAllAlarms(context);
            manager.reportStatus(ResultFilter.FAIL,
                    ProgressStage.COMPLETE,
                    AppType.ALL,
                    e.getDisplayCode(),
                    e.getReasonText(),
                    e.getDescription(),
                    e.getSuggestion());
        }
    }
}
