/*
 * Two commands, Start and Stop, that carry no further state.
 */
package com.cybozu.kunailite.common.bean;

public enum ServiceCommand {
    Start,
    Stop;
}
