package com.cybozu.kunailite.schedule.adapter;

/**
 * スケジュールフォロー一覧表示用のViewHolderのマーカ。
 */
class ViewHolderMarker {
}
