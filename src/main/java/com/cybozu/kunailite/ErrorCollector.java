package com.cybozu.kunailite;

/**
 * Collects what a logger command prints on its error stream.
 */
class ErrorCollector implements LineCallback {

    final KunaiLoggerService service;
    private final StringBuilder errors;

    ErrorCollector(KunaiLoggerService service, StringBuilder errors) {
        this.service = service;
        this.errors = errors;
    }

    @Override
    public void onLine(String line) {
        synchronized (errors) {
            errors.append(line).append('\n');
        }
    }
}
