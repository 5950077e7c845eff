package com.cybozu.kunailite.common.task;

/**
 * TaskPresenter switches the loading state only when the top Activity implements this interface.
 */
public interface Loadable {

    /**
     * ロード状態の変更
     *
     * @param loading ロード中はtrue
     */
    void setLoading(boolean loading);

    /**
     * ローディング中かどうか
     *
     * @return ローディング中はtrue
     */
    boolean isLoading();
}
