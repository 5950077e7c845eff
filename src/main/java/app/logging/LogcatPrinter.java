/*
 * Writes to Android logcat through Log.println, rejecting a null message and using "NO_TAG" for a
 * null tag.
 */
package app.logging;

import android.util.Log;

import java.util.Objects;

/**
 * {@link LogPrinter} that writes to logcat.
 */
public class LogcatPrinter implements LogPrinter {

  @Override
  public void log(int severity, String tag, String msg) {
    Objects.requireNonNull(msg);
    tag = tag == null ? "NO_TAG" : tag;
    Log.println(severity, tag, msg);
  }
}
