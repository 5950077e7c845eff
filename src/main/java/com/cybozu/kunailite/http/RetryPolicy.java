/*
 * Counts attempts and grows the timeout for HttpExecutor. hasRetriesLeft allows attempts while the
 * count is at most 3, and each retry call raises the count and triples the timeout, rethrowing the
 * failure once no attempt is left.
 */
package com.cybozu.kunailite.http;

import com.cybozu.kunailite.common.exception.KunaiException;

class RetryPolicy {

    private int retryCount = 1;

    private final int maxRetries = 3;

    /** Multiplier for how long to wait. */
    private final float backoffMultiplier = 2f;

    /** Request timeout in milliseconds. */
    private int timeoutMs = 2500;

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public boolean hasRetriesLeft() {
        return retryCount <= maxRetries;
    }

    public void retry(KunaiException exception) throws KunaiException {
        retryCount++;
        // Adding twice the timeout triples it: 2500 becomes 7500, then 22500.
        timeoutMs += (timeoutMs * backoffMultiplier);
        if (!hasRetriesLeft()) {
            throw exception;
        }
    }
}
