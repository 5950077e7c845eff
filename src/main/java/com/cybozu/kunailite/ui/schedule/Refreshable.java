/*
 * Contract for objects that can be told to refresh and asked whether they are ready.
 */
package com.cybozu.kunailite.ui.schedule;

public interface Refreshable
{
    void refresh();

    boolean isReady();
}
