package app.logging;

/**
 * A low-level utility class responsible for printing log statements.
 */
public interface LogPrinter {

  /**
   * LogcatPrinter rejects a null msg and replaces a null tag.
   */
  void log(int severity, String tag, String msg);
}
