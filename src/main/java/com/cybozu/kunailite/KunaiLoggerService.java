/*
 * Background service that runs logger jobs on a worker thread, chosen by the intent action.
 * onStartCommand maps the three logger actions to a task list that starts with a stop task, adding
 * a start or remove task, and hands it to a new LogTaskThread after interrupting the previous one.
 * execCommand runs a command, streams standard output lines to an optional callback and collects
 * standard error, turning any error text into an IOException. A partial wake lock and an
 * accepted-action counter are created in onCreate and kept in package fields.
 */
package com.cybozu.kunailite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.cybozu.kunailite.common.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ログサービス クラス 封して継承無し
 */
public final class KunaiLoggerService extends Service {

    final static String LOG_PATH_SUFFIX = "kunai" + File.separator + "log";
    /**
     * Ends with a separator so file names can be appended directly; storageRoot is joined without
     * adding one.
     */
    final static String LOG_DIR = FileUtils.storageRoot + LOG_PATH_SUFFIX
            + File.separator;
    AtomicInteger activeCount; // 受け付けたログ操作の数
    PowerManager.WakeLock wakeLock;
    private Thread workerThread;

    /**
     * コマンドを実行する。標準エラー出力があった場合はIOExceptionとする。
     */
    static void execCommand(KunaiLoggerService service, String command,
            LineCallback callback) throws IOException, InterruptedException {
        Process process = null;
        try {
            StringBuilder errors = new StringBuilder();
            // Runtime.exec splits the command string on whitespace, so an argument containing
            // spaces can't be passed this way.
            process = Runtime.getRuntime().exec(command);
            StreamReaderThread errorReader = new StreamReaderThread(
                    process.getErrorStream(), new ErrorCollector(service, errors));
            // Standard output is read only when a callback is supplied.
            StreamReaderThread outputReader = null;
            if (callback != null) {
                outputReader = new StreamReaderThread(process.getInputStream(), callback);
                outputReader.start();
            }
            // Each stream is read on its own thread while waitFor blocks, so a full pipe can't
            // stall the child process.
            errorReader.start();
            process.waitFor();
            // Joining after waitFor ensures every line has been delivered and errors is complete
            // before it is checked.
            errorReader.join();
            if (outputReader != null) {
                outputReader.join();
            }
            // Any standard error output fails the call, even when the process exits with 0; the
            // exit value is not checked.
            if (errors.length() > 0) {
                throw new IOException(errors.toString());
            }
        } finally {
            // Each stream is closed in its own try block so one failing close doesn't skip the
            // rest; destroy then ends the process if still running.
            if (process != null) {
                try {
                    process.getOutputStream().close();
                } catch (IOException e) {
                    Log.w("kunai.error", e.toString(), e);
                }
                try {
                    process.getInputStream().close();
                } catch (IOException e) {
                    Log.w("kunai.error", e.toString(), e);
                }
                try {
                    process.getErrorStream().close();
                } catch (IOException e) {
                    Log.w("kunai.error", e.toString(), e);
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final PowerManager pm = (PowerManager) getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; this method only creates
        // it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "KunaiLoggerService");
        activeCount = new AtomicInteger();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent or action nothing is scheduled; START_REDELIVER_INTENT asks the system to
        // redeliver the last intent if the process is killed.
        if (intent == null || intent.getAction() == null) {
            return Service.START_REDELIVER_INTENT;
        }

        final String action = intent.getAction();

        if (action.equalsIgnoreCase("com.cybozu.kunailite.action.START_LOGGER")
                || action.equalsIgnoreCase("com.cybozu.kunailite.action.STOP_LOGGER")
                || action.equalsIgnoreCase("com.cybozu.kunailite.action.REMOVE_LOGGER")) {
            // Counts each accepted logger action; other actions stop the service only while this
            // count is zero.
            activeCount.incrementAndGet();
            if (workerThread != null) {
                // 前回のスレッドの終了を待たずに強制に中断させる
                workerThread.interrupt();
            }

            final List tasks = new ArrayList();
            // Stop always comes first: START gives [stop, start], REMOVE gives [stop, remove], and
            // STOP gives [stop] alone.
            tasks.add(new StopLoggerTask(this));
            if (action.equalsIgnoreCase("com.cybozu.kunailite.action.START_LOGGER")) {
                tasks.add(new StartLoggerTask(this));
            } else if (action.equalsIgnoreCase("com.cybozu.kunailite.action.REMOVE_LOGGER")) {
                tasks.add(new RemoveLoggerTask(this));
            }
            workerThread = new LogTaskThread(this,
                    (LogTask[]) tasks.toArray(new LogTask[tasks.size()]));
            workerThread.start();
        } else {
            if (activeCount.get() == 0) {
                stopSelf();
            }
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The worker is interrupted but not joined, so it may still be finishing after onDestroy
        // returns.
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
    }
}
