/*
 * Runs the Callback at once when trigger is called, unless markPending was called first. In that
 * case the run is postponed until flush. flush clears the pending flag, then runs the callback
 * once if a trigger arrived in the meantime and returns its result.
 */
package com.cybozu.kunailite.common.bean;

public class DelayedCallback {
    private Callback callback;
    private boolean scheduled;
    private boolean pending;

    public DelayedCallback(Callback callback) {
        this.callback = callback;
    }

    public void markPending() {
        pending = true;
    }

    public boolean flush() {
        pending = false;
        if (scheduled && callback != null) {
            scheduled = false;
            return callback.run();
        }
        return false;
    }

    public void trigger() {
        if (this.callback != null) {
            if (!pending) {
                callback.run();
            } else {
                scheduled = true;
            }
        }
    }

}
