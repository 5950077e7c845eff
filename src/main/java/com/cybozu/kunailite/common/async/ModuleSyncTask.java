/*
 * Runs a module sync in the background and reports its progress. onPreExecute publishes a module
 * start item and logs a START event. runSync then replays pending jobs through syncPendingItems
 * before calling applySettings on the operation that createOperation supplies. Progress from the
 * operation reaches publishProgress through ProgressForwarder, and reportProgress hands it to
 * progressListener and TaskPresenter. handleResult clears DownloadQueue's running flag, publishes
 * a stop item, logs a COMPLETE event, notifies resultListener and removes the task from the queue.
 * Dialogs are off by default.
 */
package com.cybozu.kunailite.common.async;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.ReportService;
import com.cybozu.kunailite.common.SingletonFlag;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.bean.ItemQuery;
import com.cybozu.kunailite.common.bean.ItemType;
import com.cybozu.kunailite.common.bean.ProgressStage;
import com.cybozu.kunailite.common.bean.ResultFilter;
import com.cybozu.kunailite.common.bean.ServiceCommand;
import com.cybozu.kunailite.common.bean.SyncStatus;
import com.cybozu.kunailite.common.bean.TaskPair;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.provider.NotifySettings;
import com.cybozu.kunailite.common.database.dao.EventRepository;
import com.cybozu.kunailite.common.database.dao.JobRepository;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.event.BeanCallback;
import com.cybozu.kunailite.common.event.BeanListener;
import com.cybozu.kunailite.common.event.ErrorEvent;
import com.cybozu.kunailite.common.event.ErrorListener;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.task.TaskPresenter;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ModuleSyncTask extends ActivityTask {
    private final EventRepository logger;
    private BeanCallback progressForwarder;
    /**
     * useCache, forceSync and keepAlive default to true and are passed unchanged, in that order,
     * to applySettings. Their setters return this, so calls can be chained.
     */
    private boolean useCache = true;
    private boolean forceSync = true;
    private boolean keepAlive = true;
    protected StartListener startListener;
    protected ErrorListener resultListener;
    protected BeanListener progressListener;
    /**
     * Receives only items that are non-null and whose limit is not -1, as reportProgress filters
     * them.
     */
    private TaskPresenter notifier;

    public ModuleSyncTask(Context context) {
        super(context, true);
        this.showErrorDialog = false;
        this.showDialog = false;
        // The task joins DownloadQueue as soon as it is built, and leaves it in handleResult or
        // onCancelled.
        DownloadQueue.getInstance().addTask(this);
        this.logger = new EventRepository(context);
        this.progressForwarder = new ProgressForwarder(this);
        this.notifier = TaskPresenter.getInstance(context);
    }

    @Override
    protected void handleResult(KunaiException result) {
        // The running flag is cleared before anything else here, so it is already false if a later
        // step throws.
        DownloadQueue.getInstance().running = false;
        Log.v("onPostExecute", this.getClass().getSimpleName());
        super.handleResult(result);
        h.b("NotificationList", "show_noti_in_status_bar", true, this.context);
        // Stop item for the whole module, with timestamp -1 and limit -1. Because of the -1 limit,
        // reportProgress gives it to progressListener but not to TaskPresenter.
        ItemQuery item = new ItemQuery();
        item.setTimestamp(-1L);
        item.setSource(this.getAppType());
        ServiceCommand stopCommand = ServiceCommand.Stop;
        item.setKind(ItemType.Module);
        item.setLimit(-1);
        this.publishProgress(new ItemQuery[]{item});
        if (result == null) {
            // Success events carry empty code, message, detail and hint. ReportService is then
            // queued with an empty Intent.
            this.logOperation(ResultFilter.SUCCESS, ProgressStage.COMPLETE, this.getAppType(), "", "", "", "");
            ReportService.enqueueWork(this.context, new Intent());
        } else {
            if (result.isCloseActivity()) {
                SingletonFlag.getInstance().setEnabled(true);
            }

            String code = result.getDisplayCode();
            String reason = result.getReasonText();
            this.logOperation(ResultFilter.FAIL, ProgressStage.COMPLETE, this.getAppType(), code, reason, result.getDescription(), result.getSuggestion());
        }

        // resultListener hears both outcomes: a null event on success, otherwise an ErrorEvent
        // that wraps the exception.
        if (this.resultListener != null) {
            if (result == null) {
                this.resultListener.onError((ErrorEvent) null);
            } else {
                ErrorEvent event = new ErrorEvent(result);
                this.resultListener.onError(event);
            }
        }

        DownloadQueue.getInstance().removeTask(this);
    }

    public ModuleSyncTask setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public abstract NotifySettings createOperation();

    public abstract AppType getAppType();

    protected Object doInBackground(Object[] params) {
        return this.runSync(params);
    }

    public ModuleSyncTask setForceSync(boolean forceSync) {
        this.forceSync = forceSync;
        return this;
    }

    /**
     * Equality is by runtime class name only, so any two instances of the same subclass are equal
     * whatever their settings. hashCode hashes the same name to stay consistent with this.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else {
            String toeSimple = o.getClass().getName();
            String caseSimple = this.getClass().getName();
            return caseSimple.equals(toeSimple);
        }
    }

    public ModuleSyncTask setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public int hashCode() {
        String c = this.getClass().getName();
        return c.hashCode();
    }

    /**
     * Cancellation frees the queue entry and the running flag, but publishes no stop item, logs no
     * event and calls no listener.
     */
    protected void onCancelled() {
        super.onCancelled();
        Log.v("on cancelled", "onCancelled");
        DownloadQueue.getInstance().removeTask(this);
        DownloadQueue.getInstance().running = false;
    }

    protected void onPostExecute(Object o) {
        this.handleResult((KunaiException) o);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        Log.v("onPreExecute", this.getClass().getSimpleName());
        // Module start item with timestamp -1 and limit 0, labelled with the module's name.
        ItemQuery item = new ItemQuery();
        item.setTimestamp(-1L);
        item.setSource(this.getAppType());
        ServiceCommand startCommand = ServiceCommand.Start;
        item.setKind(ItemType.Module);
        item.setLimit(0);
        String keyword = "";
        // The cases are AppType ordinals, so the label depends on the order in which the enum is
        // declared. Ordinals other than 1 to 4, 10 and 11 leave the keyword empty.
        switch (this.getAppType().ordinal()) {
            case 1:
                keyword = this.context.getString(R.string.sync_module_base);
                break;
            case 2:
                keyword = this.context.getString(R.string.sync_module_schedule);
                break;
            case 3:
                keyword = this.context.getString(R.string.sync_module_message);
                break;
            case 4:
                keyword = this.context.getString(R.string.sync_module_workflow);
                break;
            case 10:
                keyword = this.context.getString(R.string.sync_module_mail);
                break;
            case 11:
                keyword = this.context.getString(R.string.sync_module_address);
                break;
        }

        item.setKeyword(keyword);
        this.publishProgress(new ItemQuery[]{item});
        // START is logged after the start item is published, and startListener runs last.
        this.logOperation(ResultFilter.SUCCESS, ProgressStage.START, this.getAppType(), "", "", "", "");
        if (this.startListener != null) {
            this.startListener.onStart();
        }
    }

    protected void onProgressUpdate(Object[] values) {
        this.reportProgress((ItemQuery[]) values);
    }

    public void setStartListener(StartListener listener) {
        // A null listener is ignored and the earlier one is kept, unlike the other listener
        // setters, which accept null.
        if (listener != null) {
            this.startListener = listener;
        }

    }

    public void setResultListener(ErrorListener listener) {
        this.resultListener = listener;
    }

    public void setProgressListener(BeanListener listener) {
        this.progressListener = listener;
    }

    /**
     * Returns the KunaiException that becomes handleResult's argument, or null on success. Pending
     * jobs are replayed only when the operation is enabled, and always before applySettings. A
     * KunaiException from either step is returned rather than thrown, so a failed replay skips
     * applySettings. Other exceptions are not caught.
     */
    protected KunaiException runSync(Object... params) {
        Log.v("doInBackground", this.getClass().getSimpleName());
        // The operation must also be a DbRepository, because the next line casts it to attach
        // progressForwarder.
        NotifySettings operation = this.createOperation();
        ((DbRepository) operation).setListener(this.progressForwarder);

        KunaiException e;
        try {
            // First, execute pending jobs.
            if (operation.isEnabled()) {
                this.syncPendingItems(operation);
            }

            // Then, whole sync.
            operation.applySettings(this.useCache, this.forceSync, this.keepAlive);
            e = null;
        } catch (KunaiException ex) {
            e = ex;
        }

        return e;
    }

    protected void logOperation(ResultFilter result, ProgressStage stage, AppType app, String part, String message, String detail, String hint) {
        try {
            // The notified column stores 1 or 0 from h.b(context). A failed insert is only logged
            // as a warning, so event logging never fails the sync.
            int notified = h.b(this.context) ? 1 : 0;
            this.logger.insertEvent(result, stage, app, part, message, detail, hint, notified);
        } catch (KunaiException e) {
            Logger.warning(e);
        }

    }

    @Override
    protected void reportProgress(ItemQuery... item) {
        // Only the first item is used, and progressListener receives it even when it is null.
        super.reportProgress(item);
        if (this.progressListener != null) {
            this.progressListener.onBean(item[0]);
        }

        if (item[0] != null && item[0].getLimit() != -1) {
            this.notifier.onStateChanged(item[0]);
        }

    }

    /**
     * Replays this module's queued jobs one at a time, publishing a start item and a stop item for
     * each. One ItemQuery is reused, and its fields are overwritten before each publish.
     */
    private void syncPendingItems(NotifySettings operation) throws KunaiException {
        ItemQuery item = new ItemQuery();
        JobRepository db = new JobRepository(this.context);

        List<TaskPair> pairs = db.listSummaries(this.getAppType());
        // With no pending pairs, a single item built from count -1 and the value 10 is published
        // instead.
        if (!KunaiCommonUtil.isCollectionEmpty(pairs)) {
            int realTotal = pairs.size();
            int progress = 0;
            int last = 0;

            // listSummaries must return an ArrayList for this cast to work. Only finished tasks
            // are replayed; others are skipped and do not advance progress, though realTotal
            // counts every pair.
            for (TaskPair taskPair : (ArrayList<TaskPair>) pairs) {
                TransferTask task = taskPair.getTask();
                if (task.isFinished()) {
                    long id = task.getId();
                    db.updateStatus(id, SyncStatus.Execute, this.getAppType());
                    item.setTimestamp(task.getId());
                    item.setSource(this.getAppType());
                    ServiceCommand startCommand = ServiceCommand.Start;
                    item.setKind(ItemType.Item);
                    item.setLimit(0);
                    int next = progress + 1;
                    // The label counts the jobs left, including this one. With 5 pairs and 2 jobs
                    // already replayed, realTotal - progress is 3.
                    item.setKeyword(h.a(this.context, R.string.sync_common_pending, realTotal - progress));
                    this.publishProgressItem(item);
                    String errorCode = "";
                    boolean failed = false;

                    try {
                        // The string that formatLabel returns is taken as the job's error code.
                        // The job is deleted only if no exception was thrown and h.e(errorCode)
                        // holds; otherwise it is kept with status Error and that code.
                        errorCode = operation.formatLabel(task);
                    } catch (KunaiException ex) {
                        failed = true;
                        errorCode = ex.getDisplayCode();
                        // A close-activity error ends the whole replay. The job is stored as Error
                        // with an empty code, a stop item with limit -1 is published, and the
                        // rethrow makes runSync return the exception without calling
                        // applySettings.
                        if (ex.isCloseActivity()) {
                            task.setErrorCode("");
                            task.setStatus(SyncStatus.Error);
                            db.updateJob(task, this.getAppType());
                            item.setTimestamp(task.getId());
                            item.setSource(this.getAppType());
                            ServiceCommand stopCommand = ServiceCommand.Stop;
                            item.setKind(ItemType.Item);
                            item.setLimit(-1);
                            this.publishProgressItem(item);
                            throw ex;
                        }
                    }

                    if (!failed && h.e(errorCode)) {
                        db.deleteJob(id, this.getAppType());
                    } else {
                        task.setErrorCode(errorCode);
                        task.setStatus(SyncStatus.Error);
                        db.updateJob(task, this.getAppType());
                    }

                    // The limit carries only the increase since the previous job, so the published
                    // limits add up to the latest percent. If h.a gives 3 and then 7, the limits
                    // are 3 and then 4.
                    int percent = h.a(10.0D, realTotal, next);
                    item.setTimestamp(task.getId());
                    item.setSource(this.getAppType());
                    ServiceCommand stopCommand = ServiceCommand.Stop;
                    item.setKind(ItemType.Item);
                    item.setLimit(percent - last);
                    item.setKeyword(h.a(this.context, R.string.sync_common_pending, realTotal - next));
                    this.publishProgressItem(item);
                    last = percent;
                    progress = next;
                }
            }
        } else {
            this.publishProgressItem(new ItemQuery(h.a(this.context, R.string.sync_common_pending, -1), 10));
        }

    }

    private void publishProgressItem(ItemQuery item) {
        // Thread.interrupted clears the interrupt flag, so an interrupt suppresses only this one
        // publish.
        if (!Thread.interrupted()) {
            this.publishProgress(new ItemQuery[]{item});
        }

    }

    // Lets ProgressForwarder publish, since publishProgress is not accessible from it.
    void forwardProgress(ItemQuery item) {
        // Unlike publishProgressItem, this publishes without checking for interruption.
        this.publishProgress(new ItemQuery[]{item});
    }

    @Override
    protected void onError(KunaiException result) {
        // ActivityTask.handleResult calls this for close-activity errors. The dialog is shown
        // regardless of showErrorDialog, and nothing is shown when the exception builds no dialog.
        AlertDialog.Builder builder = result.buildDialog(this.context);
        if (builder != null) {
            builder.show();
        }

    }
}
