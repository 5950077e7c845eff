/*
 * Filters a directory listing down to the entries whose names start with "logs_", whatever the
 * directory.
 */
package com.cybozu.kunailite.ui.schedule;

import java.io.File;
import java.io.FilenameFilter;

class LogFileFilter implements FilenameFilter {
    LogFileFilter(LoggerSettingFragment fragment) {
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.startsWith("logs_");
    }
}
