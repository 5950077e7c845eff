/*
 * Log categories: authentication, security and general log.
 */
package com.cybozu.kunailite.common.constant;

public enum LogCategory {
    AUTH, SECURITY, LOG;
}
