/*
 * Checked exception that only wraps another exception as its cause.
 */
package com.cybozu.kunailite.common.remote.soap;

final class HttpException extends Exception {

    HttpException(Exception e) {
        super(e);
    }
}
