/*
 * A delegating sink over the hub in which every priority and tag is loggable exactly when
 * LoggerConfig reports logging enabled for the stored context.
 */
package com.cybozu.kunailite.common.log;

import android.content.Context;

import app.logging.DelegatingLogSink;
import app.logging.SinkHub;

final class LogcatFilter extends DelegatingLogSink {

  final Context context;

  LogcatFilter(SinkHub hub, Context context) {
    super(hub);
    this.context = context;
  }

  @Override
  public boolean isLoggable(int priority, String tag) {
    return LoggerConfig.isEnabled(context);
  }
}
