/*
 * Which identifier names the device: the default one, a UUID or the IMEI.
 */
package com.cybozu.kunailite.common.constant;

public enum DeviceIdType {
    DEFAULT,UUID, IMEI;
}
