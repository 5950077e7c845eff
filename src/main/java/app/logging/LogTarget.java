package app.logging;

/**
 * What {@link Logger} forwards to; {@link LogDispatcher} is the implementation.
 */
public interface LogTarget {

  void addSink(LogSink sink);

  void info(String format, Object... args);

  void log(int severity, String tag, String message, Throwable t);
}
