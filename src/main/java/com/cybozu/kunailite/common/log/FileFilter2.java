package com.cybozu.kunailite.common.log;

import android.content.Context;

import app.logging.a_2;
import app.logging.c_2;

final class FileFilter2 extends a_2 {

  final Context context;

  FileFilter2(c_2 hub, Context context) {
    super(hub);
    this.context = context;
  }

  @Override
  public boolean a(int priority, String tag) {
    return LoggerConfig.isEnabled(context);
  }
}
