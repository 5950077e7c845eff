/*
 * AsyncTask that sends the usage report off the main thread and then ends the owning job.
 */
package com.cybozu.kunailite.fabrcianswers.service;

import android.os.AsyncTask;

import com.cybozu.kunailite.prefs.UsageReportSender;

final class SendMessageTask extends AsyncTask<Void, Void, String> {

    final FabricSendMessageService service;

    SendMessageTask(FabricSendMessageService service) {
        this.service = service;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Fabricへメッセージを送信する
        UsageReportSender.getInstance().sendUsageReport(this.service.getApplication());
        return "result";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // onPostExecute runs on the main thread. Clearing sendTask there lets the service's next
        // onStartJob start a new task, and passing false to jobFinished means the job is not
        // rescheduled.
        service.sendTask = null;
        if (service.jobParams != null) {
            service.jobFinished(service.jobParams, false);
        }
    }
}
