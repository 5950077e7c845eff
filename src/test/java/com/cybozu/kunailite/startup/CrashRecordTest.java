/*
 * Checks that an exception thrown on a background thread ends up in the app's log files once
 * logging is switched on. The worker is joined first so the throw has already happened, then the
 * log directory is polled until the message shows up or the wait runs out.
 */
package com.cybozu.kunailite.startup;

import static org.junit.Assert.assertTrue;

import com.cybozu.kunailite.AppDriver;
import com.cybozu.kunailite.ProvidersTestRunner;
import com.cybozu.kunailite.common.log.LoggerConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

/** With logging on, an uncaught exception is written to the app's log before the crash goes on. */
@RunWith(ProvidersTestRunner.class)
public class CrashRecordTest {

    @Test
    public void uncaughtExceptionIsRecordedInTheLog() throws Exception {
        AppDriver app = new AppDriver();
        LoggerConfig.setEnabled(app.app, true);
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("sync worker failed");
        });
        worker.start();
        worker.join();
        String log = "";
        // Polls at most 50 times with 100 ms sleeps, giving the log write about five seconds.
        for (int i = 0; i < 50 && !log.contains("sync worker failed"); i++) {
            Thread.sleep(100);
            File[] files = new File(LoggerConfig.logPath).listFiles();
            for (File f : files == null ? new File[0] : files) {
                log += new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
        }
        assertTrue(log, log.contains("sync worker failed"));
    }
}
