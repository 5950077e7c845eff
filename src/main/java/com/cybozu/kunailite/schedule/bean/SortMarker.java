package com.cybozu.kunailite.schedule.bean;

/**
 * 比較クラスの生成時に渡されるマーカ。
 */
class SortMarker {
}
