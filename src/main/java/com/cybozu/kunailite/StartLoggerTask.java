package com.cybozu.kunailite;

import java.io.File;
import java.io.IOException;

/**
 * Writes the device log into the log directory until the operation is interrupted, holding the
 * wake lock meanwhile.
 */
class StartLoggerTask implements LogTask {

    final KunaiLoggerService service;

    StartLoggerTask(KunaiLoggerService service) {
        this.service = service;
    }

    @Override
    public void execute() throws IOException, InterruptedException {
        new File(KunaiLoggerService.LOG_DIR).mkdirs();
        service.wakeLock.acquire();
        KunaiLoggerService.execCommand(service,
                "logcat -v time -f " + KunaiLoggerService.LOG_DIR + "kunai.log", null);
    }
}
