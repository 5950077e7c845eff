package app.logging;

/**
 * An interface for objects that consume log records.
 * {@link #isLoggable} decides which records are passed to {@link #log}.
 */
public interface LogSink {

  /**
   * Called only when isLoggable agreed. The tag may be null when no thread tag was set.
   */
  void log(int severity, String tag, String message);

  boolean isLoggable(int severity, String tag);
}
