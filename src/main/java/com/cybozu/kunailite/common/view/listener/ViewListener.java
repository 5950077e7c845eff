/*
 * Callback interface for listeners that are told when a view should redraw.
 */
package com.cybozu.kunailite.common.view.listener;

import java.util.EventListener;

public interface ViewListener extends EventListener {

    void onRedraw();
}
