package app.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

final class ThrowableFormatter {

  /**
   * Returns a stack trace for a given {@link Throwable} as a String. If a throwable or one of its
   * causes is an {@link UnknownHostException}, returns the empty string.
   */
  static String getStackTraceString(Throwable t) {
    if (t == null) {
      return "";
    }

    // Walks the whole cause chain. Any UnknownHostException along it suppresses the trace
    // entirely.
    Throwable throwableOrCause = t;
    while (throwableOrCause != null) {
      if (throwableOrCause instanceof UnknownHostException) {
        return "";
      }
      throwableOrCause = throwableOrCause.getCause();
    }

    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    t.printStackTrace(pw);
    // Flushes so the writer holds the full trace before it is read.
    pw.flush();
    return sw.toString();
  }
}
