/*
 * Cancellation contract with AsyncTask's cancel signature, which ManagedTask inherits.
 */
package com.cybozu.kunailite.common.async;

public interface Cancellable {
    boolean cancel(boolean mayInterruptIfRunning);
}
