package com.cybozu.kunailite;

/**
 * Receives each line a logger command prints.
 */
interface LineCallback {

    void onLine(String line);
}
