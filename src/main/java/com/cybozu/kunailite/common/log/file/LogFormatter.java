/*
 * SinkHub that formats each log call into one text line and hands it to the builder's LogPrinter.
 * The line holds the current date, a tab, the level name and a colon, then the file, line and
 * method of the stack frame just below the first Logger frame. The message and a line separator
 * end it. Instances come from LogFormatterBuilder through the package-private constructor, and the
 * builder's tag is used instead of the caller's.
 */
package com.cybozu.kunailite.common.log.file;

import android.util.Log;

import app.logging.SinkHub;
import app.logging.LogPrinter;

import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.Date;

public class LogFormatter implements SinkHub {

    /**
     * Create a LogFormatter builder.
     *
     * @return a new builder
     */
    public static LogFormatterBuilder builder() {
        return new LogFormatterBuilder(null);
    }

    private final Date timestamp;
    private final LogPrinter sink;
    private final String tag;


    LogFormatter(LogFormatterBuilder builder, SyntheticMarker marker) {
        this.timestamp = builder.date;
        this.sink = builder.logStrategy;
        this.tag = builder.tag;
    }

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    @Override
    public void log(int level, String callerTag, String message) {
        timestamp.setTime(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder();
        sb.append(KunaiCommonUtil.formatCurrentDate("yyyy/MM/dd HH:mm:ss") + "\t");
        // Levels outside the six Log constants print as UNKNOWN.
        String levelStr = "UNKNOWN";
        switch (level) {
            case Log.VERBOSE:
                levelStr = "VERBOSE";
                break;
            case Log.DEBUG:
                levelStr = "DEBUG";
                break;
            case Log.INFO:
                levelStr = "INFO";
                break;
            case Log.WARN:
                levelStr = "WARN";
                break;
            case Log.ERROR:
                levelStr = "ERROR";
                break;
            case Log.ASSERT:
                levelStr = "ASSERT";
                break;
            default:
        }
        sb.append(levelStr);
        sb.append(":");

        // A new Throwable captures the current call stack, from this method outward.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        boolean flg = false;
        for (StackTraceElement i : stackTrace) {
            if (!flg) {   //Logger自身のフレームまで読み飛ばす
                // startsWith also matches nested classes of Logger and LoggerConfig; if no frame
                // matches, no location is written.
                if (!i.getClassName().startsWith(Logger.class.getName()
                )) {
                    continue;
                }
                flg = true;
            } else {
                // Produces text such as "Foo.java[42] bar: " for the frame found.
                sb.append(i.getFileName());
                sb.append("[");
                sb.append(i.getLineNumber());
                sb.append("] ");
                sb.append(i.getMethodName());
                sb.append(": ");
                break;
            }
        }

        sb.append(message)
                .append(LINE_SEPARATOR);
        // The sink gets the configured tag, not callerTag.
        sink.log(level, tag, sb.toString());
    }

}
