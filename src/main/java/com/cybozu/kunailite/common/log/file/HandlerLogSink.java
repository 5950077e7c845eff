package com.cybozu.kunailite.common.log.file;

import android.os.Handler;
import android.os.Message;

import app.logging.e_2;

public class HandlerLogSink implements e_2 {

    public HandlerLogSink(Handler handler) {
        this.handler = handler;
    }

    private final Handler handler;

    @Override
    public void a(int level, String tag, String message) {
        // The level becomes Message.what and the text becomes obj. FileLogHandler casts obj to
        // String.
        Message msg = handler.obtainMessage(level, message);
        handler.sendMessage(msg);
    }
}
