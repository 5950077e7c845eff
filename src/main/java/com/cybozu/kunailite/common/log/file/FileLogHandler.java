/*
 * Handler that appends each message's String obj to ring files named logs_0 to logs_{maxFiles-1}
 * in dir, running on the Looper it is given. handleMessage creates the directory if needed, picks
 * the first file below maxSize, and appends. When that write fills the file, it deletes the next
 * file in the ring so the following message starts it empty.
 */
package com.cybozu.kunailite.common.log.file;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class FileLogHandler extends Handler {

    private final String dir;
    private final int maxSize;
    private final int maxFiles;

    FileLogHandler(Looper l, String dir, int maxSize, int maxFiles) {
        super(l);
        this.dir = dir;
        this.maxSize = maxSize;
        this.maxFiles = maxFiles;
    }

    File rotatedFile(File baseDir, String filename, int rotate) {
        return new File(baseDir, String.format("%s_%s", filename, rotate));
    }

    @Override
    public void handleMessage(Message msg) {
        String logString = (String) msg.obj;
        File baseDir = new File(dir);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        String basename = "logs";

        File outFile = rotatedFile(baseDir, basename, 0);
        // With maxFiles 5 and logs_0 to logs_4 all full, the loop reaches rotate 4 and falls back
        // to logs_0, appending to it past maxSize.
        for (int rotate = 0; outFile.exists() && outFile.length() >= maxSize; rotate++) {
            if (rotate + 1 == maxFiles) {
                outFile = rotatedFile(baseDir, basename, 0);
                break;
            }
            outFile = rotatedFile(baseDir, basename, rotate + 1);
        }

        FileWriter writer = null;
        try {
            // Opened in append mode so earlier lines in the file are kept.
            writer = new FileWriter(outFile, true);
            writer.append(logString);
            writer.flush();
            writer.close();

            if (outFile.length() >= maxSize) {
                String s = outFile.getName();
                // For "logs_2" this parses 2; the next index is 3, or 0 after maxFiles-1, and that
                // file is deleted so it is reused from empty.
                int i = Integer.parseInt(s.substring(s.lastIndexOf("_") + 1));
                i = i == maxFiles - 1
                        ? 0
                        : i + 1;
                outFile = rotatedFile(new File(dir), basename, i);
                if (outFile.exists()) {
                    outFile.delete();
                }
            }
        } catch (IOException e) {
            // On a write failure the message is dropped and the writer closed if it was opened.
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e1) {

                }
            }
        }
    }
}
