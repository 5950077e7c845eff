/*
 * Reports the final status of a sync chain. A null event means the last step succeeded. Even then,
 * an error stored earlier in the shared ResetResult turns the outcome into FAIL with that error's
 * texts; otherwise SUCCESS is reported with empty texts. A non-null event is reported as FAIL
 * using its own error.
 */
package com.cybozu.kunailite.notify;

import com.cybozu.kunailite.common.bean.ProgressStage;
import com.cybozu.kunailite.common.bean.ResultFilter;
import com.cybozu.kunailite.common.event.ErrorEvent;
import com.cybozu.kunailite.common.event.ErrorListener;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;

/**
 * 最終結果を報告する。途中で記録された例外があれば失敗として報告する。
 */
class ResultReportCallback implements ErrorListener {
    final NotificationCounter manager;
    final ResetResult result;

    ResultReportCallback(final NotificationCounter manager,
                         final ResetResult result) {

        this.manager = manager;
        this.result = result;
    }

    @Override
    public void onError(final ErrorEvent event) {
        if (event == null) {
            // allSuccessful
            if (result.error == null) {
                manager.reportStatus(ResultFilter.SUCCESS,
                        ProgressStage.COMPLETE,
                        AppType.ALL,
                        "",
                        "",
                        "",
                        "");
            } else {
                final KunaiException e = result.error;
                manager.reportStatus(ResultFilter.FAIL,
                        ProgressStage.COMPLETE,
                        AppType.ALL,
                        e.getDisplayCode(),
                        e.getReasonText(),
                        e.getDescription(),
                        e.getSuggestion());
            }
        } else {
            // The event's own error is reported directly and is not copied into result.error.
            final KunaiException e = event.getError();
            event.setError(e);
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
