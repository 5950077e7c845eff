package app.logging;

/**
 * Formats a log record and hands it on; the hub behind a {@link LogSink}.
 */
public interface SinkHub {

  void log(int severity, String tag, String message);
}
