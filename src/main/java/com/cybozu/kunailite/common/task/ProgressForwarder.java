/*
 * Passes each reported value to the shared TaskPresenter instance's setProgress.
 */
package com.cybozu.kunailite.common.task;

import com.cybozu.kunailite.common.event.ValueListener;

final class ProgressForwarder implements ValueListener {
    @Override
    public void onValue(int progress) {
        TaskPresenter.instance.setProgress(progress);
    }
}
