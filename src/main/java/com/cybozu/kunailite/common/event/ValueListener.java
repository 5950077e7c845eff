/*
 * Event listener that is notified with a single int value.
 */
package com.cybozu.kunailite.common.event;

import java.util.EventListener;

public interface ValueListener extends java.util.EventListener {
    void onValue(int value);
}
