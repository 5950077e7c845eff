/*
 * Event listener with a single no-argument onComplete notification.
 */
package com.cybozu.kunailite.common.event;

import java.util.EventListener;

public interface CompleteListener extends java.util.EventListener {
    void onComplete();
}
