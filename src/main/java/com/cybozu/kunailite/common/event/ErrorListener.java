/*
 * Event listener that receives an ErrorEvent wrapping a KunaiException.
 */
package com.cybozu.kunailite.common.event;

import java.util.EventListener;

public interface ErrorListener extends java.util.EventListener {
    void onError(ErrorEvent e);
}
