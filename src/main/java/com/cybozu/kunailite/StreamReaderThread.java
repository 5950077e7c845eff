package com.cybozu.kunailite;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a command's output stream line by line and hands each line on.
 */
class StreamReaderThread extends Thread {

    private final InputStream in;
    private final LineCallback callback;

    StreamReaderThread(InputStream in, LineCallback callback) {
        this.in = in;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                callback.onLine(line);
            }
        } catch (IOException e) {
            // The stream is closed when the command ends or is destroyed.
            Log.w("kunai.error", e.toString(), e);
        }
    }
}
