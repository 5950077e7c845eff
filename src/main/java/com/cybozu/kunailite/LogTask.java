package com.cybozu.kunailite;

import java.io.IOException;

/**
 * One step of a logger operation, run on the logger service's worker thread.
 */
interface LogTask {

    void execute() throws IOException, InterruptedException;
}
