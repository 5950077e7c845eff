/*
 * Lists the ten module kinds as plain constants with no fields or behavior.
 */
package com.cybozu.kunailite.base.module;

public enum ModuleType {
    SCHEDULE,
    MESSAGE,
    WORKFLOW,
    MAIL,
    BULLETIN,
    SPACE,
    CUSTOMAPP,
    ADDRESS,
    NOTIFICATION,
    REPORT
}
