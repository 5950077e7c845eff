/*
 * Single-method hook whose run hands a boolean result back to its caller.
 */
package com.cybozu.kunailite.common.bean;

public interface Callback {
    boolean run();
}
