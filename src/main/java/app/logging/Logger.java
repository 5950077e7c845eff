package app.logging;

import java.util.Objects;

/**
 * Static entry point that forwards log calls to a {@link LogDispatcher}.
 */
public final class Logger {

  /**
   * Declared as LogTarget, which declares every method the calls below need.
   */
  private static LogTarget dispatcher = new LogDispatcher();

  private Logger() {
  }

  public static void addSink(LogSink sink) {
    Objects.requireNonNull(sink);
    dispatcher.addSink(sink);
  }

  public static void info(String format, Object... args) {
    dispatcher.info(format, args);
  }

  public static void log(int level, String tag, String msg, Throwable t) {
    dispatcher.log(level, tag, msg, t);
  }
}
