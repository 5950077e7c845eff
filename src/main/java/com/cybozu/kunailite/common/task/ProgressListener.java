package com.cybozu.kunailite.common.task;

/**
 * Listeners are registered on TaskPresenter and called from onStateChanged with the view's current
 * progress.
 */
public interface ProgressListener {

    /**
     * 通信の状態を追加リスナーに転送する
     * @param progress 通信の進捗状況 0 ... max
     */
    void onProgress(int progress);
}
