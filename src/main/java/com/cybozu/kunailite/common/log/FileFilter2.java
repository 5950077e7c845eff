package com.cybozu.kunailite.common.log;

import android.content.Context;

import app.logging.DelegatingLogSink;
import app.logging.SinkHub;

final class FileFilter2 extends DelegatingLogSink {

  final Context context;

  FileFilter2(SinkHub hub, Context context) {
    super(hub);
    this.context = context;
  }

  @Override
  public boolean isLoggable(int priority, String tag) {
    return LoggerConfig.isEnabled(context);
  }
}
