/*
 * Download progress: the default state, downloading, or finished.
 */
package com.cybozu.kunailite.common.constant;

public enum DownloadState {
    DEFAULT, DOWNLOADING,FINISHED;

}
