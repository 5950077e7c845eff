package app.logging;

import java.util.Objects;

/**
 * A {@link LogSink} which delegates writing to a {@link SinkHub}.
 */
public class DelegatingLogSink implements LogSink {
  private final SinkHub delegate;

  public DelegatingLogSink(SinkHub delegate) {
    this.delegate = Objects.requireNonNull(delegate);
  }

  @Override
  public void log(int severity, String tag, String message) {
    delegate.log(severity, tag, message);
  }

  @Override
  public boolean isLoggable(int severity, String tag) {
    // Always true; filtering, if any, is left to the hub.
    return true;
  }
}
