package com.cybozu.kunailite.charset;

/**
 * CharsetObserver のコンストラクタに渡されるだけの空のクラスです。
 */
class AccessMarker {
}
