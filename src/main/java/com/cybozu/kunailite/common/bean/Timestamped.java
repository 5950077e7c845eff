/*
 * Single-method contract for objects that expose a long timestamp.
 */
package com.cybozu.kunailite.common.bean;

public interface Timestamped {
    public long getTimestamp();
}
