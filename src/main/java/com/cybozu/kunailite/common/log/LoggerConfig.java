/*
 * Wires app.logging.Logger to a file sink and a logcat sink and persists the on/off switch for
 * Logger. init builds a pretty logcat printer and a rotating file formatter writing under logPath,
 * registers both, then loads the saved flag into Logger.enabled. setEnabled writes the flag to the
 * "logger" SharedPreferences and updates Logger.enabled at once, so the change applies without
 * another init.
 */
package com.cybozu.kunailite.common.log;

import android.content.Context;
import android.content.SharedPreferences;

import app.logging.PrettyLogger;
import app.logging.PrettyLoggerBuilder;

import com.cybozu.kunailite.common.log.file.LogFormatter;
import com.cybozu.kunailite.common.log.file.LogFormatterBuilder;
import com.cybozu.kunailite.common.util.FileUtils;

import java.io.File;

public final class LoggerConfig {

  /**
   * Relative directory built from "kunai", a separator, "log" and a separator; logPath prefixes it
   * with FileUtils.storageRoot.
   */
  public static final String logDir =
          helper.ApiParameterWriter.start("kunai").append(File.separator).append("log").append(File.separator).toString();
  public static final String logPath = FileUtils.storageRoot + logDir;
  private static final String PREF_NAME = "logger";
  private static final String KEY = "enable";

  public static void init(Context context) {
    PrettyLoggerBuilder builder = PrettyLogger.newBuilder();
    builder.setShowThreadInfo(false);
    builder.setMethodCount(0);
    builder.setStackOffset(7);

    builder.setTag(Logger.TAG);

    PrettyLogger prettyLogger = builder.build();

    // Set up an app-log file sink.
    LogFormatterBuilder formatterBuilder = LogFormatter.builder();
    formatterBuilder.tag(Logger.TAG);
    // 3 × 1024 × 1024 = 3,145,728 bytes per file and five files, so about 15 MiB of logs are kept.
    formatterBuilder.maxFileSize(1024 * 1024 * 3);
    formatterBuilder.maxFileCount(5);

    LogFormatter custom = formatterBuilder.build(logPath);
    // init has no guard, so each extra call registers both sinks again through addSink.
    app.logging.Logger.addSink(new FileFilter(custom, context));
    app.logging.Logger.addSink(new LogcatFilter(prettyLogger, context));
    // The flag is loaded last, so logging stays off until both sinks are registered.
    Logger.enabled=isEnabled(context);
  }

  /**
   *
   * @param context context
   * @return logger is enable
   * */
  public static boolean isEnabled(Context context) {
    // Returns false when the flag has never been saved.
    return context.getApplicationContext()
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY, false);
  }

  public static void setEnabled(Context context, boolean toBeChanged) {
    SharedPreferences prefs = context.getApplicationContext()
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(KEY, toBeChanged);
    // commit writes synchronously; its result is ignored and Logger.enabled changes either way.
    editor.commit();
    Logger.enabled=toBeChanged;
  }

  private LoggerConfig() {
  }
}
