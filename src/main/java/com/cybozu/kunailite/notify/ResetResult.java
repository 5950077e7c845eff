/*
 * Mutable holder passed to every callback of one run, carrying an error through to the final
 * report.
 */
package com.cybozu.kunailite.notify;

import com.cybozu.kunailite.common.exception.KunaiException;

/**
 * 処理結果を持つためのクラス。
 */
class ResetResult {
    /**
     * 発生した例外。
     */
    KunaiException error;

    ResetResult(final NotificationCounter manager) {
    }
}
