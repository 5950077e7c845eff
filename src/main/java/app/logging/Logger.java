package app.logging;

import java.util.Objects;

/**
 * Static entry point that forwards log calls to a {@link LogDispatcher}.
 */
public final class Logger {

  /**
   * Declared as LogTarget, but every call casts it to LogDispatcher, so it must stay that type.
   */
  private static LogTarget dispatcher = new LogDispatcher();

  private Logger() {
  }

  public static void addSink(LogSink sink) {
    Objects.requireNonNull(sink);
    ((LogDispatcher) dispatcher).addSink(sink);
  }

  public static void info(String format, Object... args) {
    ((LogDispatcher) dispatcher).info(format, args);
  }

  public static void log(int level, String tag, String msg, Throwable t) {
    ((LogDispatcher) dispatcher).log(level, tag, msg, t);
  }
}
