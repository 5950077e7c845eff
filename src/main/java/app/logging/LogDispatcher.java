/*
 * Fans log records out to registered sinks. info formats its arguments with String.format, takes
 * and clears any tag set for the calling thread, and passes severity 4 to log. log folds an
 * attached throwable's stack trace into the message and replaces a null or empty result with a
 * placeholder. It then calls each sink whose isLoggable accepts the record, in the order the sinks
 * were added.
 */
package app.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** See {@link Logger}. */
class LogDispatcher implements LogTarget {

  private final ThreadLocal<String> tag = new ThreadLocal<>();
  private final List<LogSink> sinks = new ArrayList<>();

  public void info(String format, Object... args) {
    logFormatted(4, null, format, args);
  }

  public synchronized void log(int severity, String tag, String message, Throwable t) {
    if (t != null && message != null) {
      message += " : " + ThrowableFormatter.getStackTraceString(t);
    }

    if (t != null && message == null) {
      message = ThrowableFormatter.getStackTraceString(t);
    }

    // E.g. a null message with an UnknownHostException gets "" from ThrowableFormatter, so it
    // becomes the placeholder text.
    boolean isnullorempty = message == null || message.length() == 0;
    if (isnullorempty) {
      message = "Empty/NULL log message";
    }

    for (LogSink sink : sinks) {
      if (sink.isLoggable(severity, tag)) {
        sink.log(severity, tag, message);
      }
    }
  }

  public void addSink(LogSink s1) {
    sinks.add(Objects.requireNonNull(s1));
  }

  /**
   * Uses a one-time tag set for the current thread, if any.
   */
  private synchronized void logFormatted(
      int level, Throwable t, String format, Object... args) {
    Objects.requireNonNull(format);
    String logTag = tag.get();
    if (logTag != null) {
      tag.remove();
    }
    String message = args == null || args.length == 0 ? format : String.format(format, args);
    log(level, logTag, message, t);
  }
}
