/*
 * Passes every record straight to a SinkHub that must be non-null; isLoggable accepts all
 * severities and tags, so a dispatcher never filters this sink out.
 */
package app.logging;

import java.util.Objects;

/**
 * Forwards all logs to a SinkHub.
 */
public class ForwardingLogSink implements LogSink {
  private final SinkHub delegate;

  public ForwardingLogSink(SinkHub delegate) {
    this.delegate = Objects.requireNonNull(delegate);
  }

  @Override
  public void log(int severity, String tag, String message) {
    delegate.log(severity, tag, message);
  }

  @Override
  public boolean isLoggable(int severity, String tag) {
    return true;
  }
}
