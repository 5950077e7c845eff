/*
 * Action names that FileDownloadService matches against its intents: start a task or cancel it.
 */
package com.cybozu.kunailite.common;

public enum DownloadAction {
    DOWNLOAD,
    CANCEL
}
