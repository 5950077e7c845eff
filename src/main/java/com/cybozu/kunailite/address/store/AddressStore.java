package com.cybozu.kunailite.address.store;

import java.util.List;

/**
 * アドレス帳ストア
 */
public interface AddressStore {

    /**
     * 同期テーブルからすべてのエントリを取得する
     *
     * @return エントリのリスト
     */
    List getAll();

    /**
     * マスターIDが一致する同期テーブルの行を更新
     *
     * @param contacts リスト
     */
    void update(List contacts);

    /**
     * 連絡先を同期テーブルから削除（null または空の場合はすべて削除）
     *
     * @param contacts リスト
     * @return 削除された行のレコードIDのリスト
     */
    List deleteByMasterIds(List contacts);

    /**
     * 連絡先を同期テーブルに挿入
     *
     * @param contacts リスト
     */
    void insert(List contacts);

}
