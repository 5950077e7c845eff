/*
 * Three ways of connecting: DIRECT, REMOTE or KUNAI.
 */
package com.cybozu.kunailite.common.constant;

public enum ConnectionType {
    DIRECT, REMOTE, KUNAI;

}
