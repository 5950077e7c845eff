/*
 * Collects the tag and the file size and count limits; build then creates the formatter from the
 * builder itself, which carries the date and sink.
 */
package com.cybozu.kunailite.common.log.file;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.Date;

/**
 * Builder of LogFormatter. build starts a background thread whose FileLogHandler appends the
 * formatted lines to the rotated files under the given directory.
 */
public class LogFormatterBuilder {

    Date date;
    HandlerLogSink logStrategy;
    String tag;
    private int maxFileSize;
    private int maxFileCount;

    LogFormatterBuilder(SyntheticMarker marker) {
    }

    public LogFormatterBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public LogFormatterBuilder maxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
        return this;
    }

    public LogFormatterBuilder maxFileCount(int maxFileCount) {
        this.maxFileCount = maxFileCount;
        return this;
    }

    public LogFormatter build(String logPath) {
        // A date or sink already set in the package is kept. Only unset ones default to now and to
        // a new file-writing thread, so a preset sink means no thread is started.
        if (date == null) {
            date = new Date();
        }
        if (logStrategy == null) {
            // The thread name carries the path, e.g. FileLogger./data/log for the path /data/log.
            HandlerThread thread = new HandlerThread("FileLogger." + logPath);
            thread.start();
            // The size and count limits are read here, so they take effect only if set before
            // build.
            Handler handler = new FileLogHandler(thread.getLooper(), logPath, maxFileSize, maxFileCount);
            logStrategy = new HandlerLogSink(handler);
        }
        return new LogFormatter(this, null);
    }
}
