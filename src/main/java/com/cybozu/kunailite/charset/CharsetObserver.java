/*
 * Bridges chardet's detection callback back to a CharsetDetector by writing the reported charset
 * into its public fields.
 */
package com.cybozu.kunailite.charset;

import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

/**
 * @see nsICharsetDetectionObserver
 */
final class CharsetObserver implements nsICharsetDetectionObserver {
    final CharsetDetector detector;

    /**
     * コンストラクタです。
     *
     * @param detector この監視者を親とする監査官
     * @param ignoredAccessMarker 使用されないパラメータ(常に null が渡される)
     */
    CharsetObserver(final CharsetDetector detector, final AccessMarker ignoredAccessMarker) {
        this.detector = detector;
    }

    @Override
    public void Notify(String charset) {
        // Setting found also stops CharsetDetector.detect from fetching the probable charset list.
        detector.found   = true;
        detector.charset = charset;
    }
}
