/*
 * A forwarding sink over the hub that lets a record through only while LoggerConfig reports
 * logging enabled for the stored context; priority and tag play no part.
 */
package com.cybozu.kunailite.common.log;

import android.content.Context;

import app.logging.ForwardingLogSink;
import app.logging.SinkHub;

final class FileFilter extends ForwardingLogSink {

  final Context context;

  FileFilter(SinkHub hub, Context context) {
    super(hub);
    this.context = context;
  }

  @Override public boolean isLoggable(int priority, String tag) {
    return LoggerConfig.isEnabled(context);
  }
}
