/*
 * Adds each task to the TaskQueue singleton when it is built, and removes it in handleResult or
 * onCancelled. The queue therefore holds tasks that were constructed and have not yet finished or
 * been cancelled. Error reporting is on by default.
 */
package com.cybozu.kunailite.common.async;

import android.content.Context;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.task.TaskQueue;

public abstract class ManagedTask extends ActivityTask implements Cancellable {

    public ManagedTask(Context context) {
        super(context, true);
        TaskQueue.getInstance().add(this);
    }

    @Override
    protected void handleResult(KunaiException result) {
        super.handleResult(result);
        TaskQueue.getInstance().remove(this);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        TaskQueue.getInstance().remove(this);
    }

    @Override
    protected void onPostExecute(Object o) {
        this.handleResult((KunaiException) o);
    }
}
