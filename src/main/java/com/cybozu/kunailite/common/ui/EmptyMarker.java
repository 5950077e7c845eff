package com.cybozu.kunailite.common.ui;

/**
 * スパンのコンストラクタ引数の型として使われるマーカークラスです。
 */
class EmptyMarker {}
