package com.cybozu.kunailite;

/**
 * Ends a running log: the interrupted logcat command is destroyed by execCommand, and this
 * releases the wake lock it held.
 */
class StopLoggerTask implements LogTask {

    final KunaiLoggerService service;

    StopLoggerTask(KunaiLoggerService service) {
        this.service = service;
    }

    @Override
    public void execute() {
        if (service.wakeLock.isHeld()) {
            service.wakeLock.release();
        }
    }
}
