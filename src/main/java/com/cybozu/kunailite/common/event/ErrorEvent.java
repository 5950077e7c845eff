/*
 * Event object carrying a KunaiException that is also its source; setError replaces only the
 * stored field, not the source.
 */
package com.cybozu.kunailite.common.event;

import com.cybozu.kunailite.common.exception.KunaiException;

import java.util.EventObject;

public class ErrorEvent extends EventObject {
    private KunaiException error;

    public ErrorEvent(KunaiException error) {
        super(error);
        this.error = error;
    }

    public KunaiException getError() {
        return error;
    }

    public void setError(KunaiException error) {
        this.error = error;
    }

}
