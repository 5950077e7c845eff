/*
 * Runs the address module sync. createOperation builds an AddressSyncTask and keeps it in
 * addressRequest. When the background work ends, onPostExecute casts its result to KunaiException
 * and hands it to handleResult. handleResult marks the shared DownloadQueue as not running, logs
 * the request's collected errors, lets the superclass report the outcome, then clears those errors
 * and drops the request. It therefore relies on createOperation having run first.
 */
package com.cybozu.kunailite.address.task;

import android.content.Context;

import com.cybozu.kunailite.address.sync.AddressSyncTask;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.bean.ProgressStage;
import com.cybozu.kunailite.common.bean.ResultFilter;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.async.ModuleSyncTask;

import java.util.List;

public final class AddressLoadTask extends ModuleSyncTask {

    private AddressSyncTask addressRequest;

    public AddressLoadTask(Context context){
        super(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object result) {
        KunaiException ke = (KunaiException) result;
        handleResult(ke);
    }

    @Override
    protected void handleResult(KunaiException ke) {

        DownloadQueue.getInstance().running = false;

        // Per-item errors are logged only when no top-level exception came back; a non-null ke is
        // left to the superclass alone to report.
        if(!addressRequest.getErrors().isEmpty()&& ke==null){
            // エラー出力
            List<KunaiException> errors = addressRequest.getErrors();
            for(KunaiException e : errors) {
              logOperation(ResultFilter.FAIL, ProgressStage.COMPLETE, AppType.ADDRESS, e.getDisplayCode(), e.getReasonText(), e.getDescription(), e.getSuggestion());
            }
        }

        super.handleResult(ke);

        addressRequest.getErrors().clear(); // エラーの出力後にエラー情報はクリアされる
        addressRequest = null;
    }

    @Override
    public AppType getAppType() {
        return AppType.ADDRESS;
    }

    @Override
    public NotifySettings createOperation() {
        addressRequest = new AddressSyncTask(context);
        return addressRequest;
    }

}
