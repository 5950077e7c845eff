package com.cybozu.kunailite.common.async;

public interface StartListener {
    /**
     * Called when the task starts.
     */
    void onStart();
}
