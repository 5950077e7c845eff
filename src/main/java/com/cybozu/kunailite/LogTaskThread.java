package com.cybozu.kunailite;

import android.util.Log;

import java.io.IOException;

/**
 * Runs the tasks of one logger operation in order; when the last accepted operation has ended,
 * the service stops.
 */
class LogTaskThread extends Thread {

    final KunaiLoggerService service;
    private final LogTask[] tasks;

    LogTaskThread(KunaiLoggerService service, LogTask[] tasks) {
        this.service = service;
        this.tasks = tasks;
    }

    @Override
    public void run() {
        try {
            for (LogTask task : tasks) {
                task.execute();
            }
        } catch (IOException e) {
            Log.w("kunai.error", e.toString(), e);
        } catch (InterruptedException e) {
            // A later operation interrupted this one.
        } finally {
            if (service.activeCount.decrementAndGet() == 0) {
                service.stopSelf();
            }
        }
    }
}
