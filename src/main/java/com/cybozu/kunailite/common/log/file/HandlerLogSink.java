/*
 * LogPrinter that posts each message to a Handler with the level as Message.what and the text as
 * obj, so writing happens on the handler's thread.
 */
package com.cybozu.kunailite.common.log.file;

import android.os.Handler;
import android.os.Message;

import app.logging.LogPrinter;

public class HandlerLogSink implements LogPrinter {

    public HandlerLogSink(Handler handler) {
        this.handler = handler;
    }

    private final Handler handler;

    @Override
    public void log(int level, String tag, String message) {
        // The tag is not passed on.
        Message msg = handler.obtainMessage(level, message);
        handler.sendMessage(msg);
    }
}
