/*
 * Feature scopes. AppType.getScope returns one of these, and both ALL and BASE map to ALL.
 */
package com.cybozu.kunailite.common.constant;

public enum Feature {
    AUTO, ALL, SCHEDULE, WORKFLOW, MESSAGE, MAIL,
    ADDRESS, SPACE, BULLETIN, CUSTOMAPP, MOBILEAPP,
    COOKIE, MOBILE_MODE_1;
}
