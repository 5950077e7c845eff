/*
 * Empties the service's log directory as a LogTask, so it runs on the worker thread in its
 * operation's task order.
 */
package com.cybozu.kunailite;

import java.io.File;

/**
 * Deletes the log files written by StartLoggerTask.
 */
class RemoveLoggerTask implements LogTask {

    final KunaiLoggerService service;

    RemoveLoggerTask(KunaiLoggerService service) {
        this.service = service;
    }

    @Override
    public void execute() {
        File[] files = new File(KunaiLoggerService.LOG_DIR).listFiles();
        // listFiles gives null when the directory is missing or unreadable, so nothing is deleted
        // then.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
