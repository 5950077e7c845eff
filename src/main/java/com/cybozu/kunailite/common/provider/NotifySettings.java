package com.cybozu.kunailite.common.provider;

import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.exception.KunaiException;

/** 通知設定提供インターフェース */
public interface NotifySettings
{
	/**
	 * ラベル生成
	 *
	 * @param item
	 *            リスト表示項目のBean
	 * @return formatted label
	 */
	String formatLabel(TransferTask item) throws KunaiException;

	/**
	 * 設定変更時に呼び出す
	 *
	 * @param enableNotifiation
	 *            true=通知ON, false=通知OFF
	 * @param enableSound
	 *            true=サウンドON, false=サウンドOFF
	 * @param enableVibration
	 *            true=バイブON, false=バイブOFF
	 */
	void applySettings(boolean enableNotifiation, boolean enableSound,
			boolean enableVibration);

	/**
	 * 有効かどうか
	 *
	 * @return true=有効, false=無効
	 */
	boolean isEnabled();
}
