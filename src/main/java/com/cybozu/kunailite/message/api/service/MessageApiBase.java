package com.cybozu.kunailite.message.api.service;

import android.content.Context;

import com.cybozu.kunailite.common.network.service.BaseService;

/**
 * @brief メッセージ Web API モジュール基底クラス
 *
 */
public class MessageApiBase extends BaseService {

    /**
     * コンストラクタ
     *
     * @param context
     *            アプリケーションコンテキスト
     */
    public MessageApiBase(Context context) {
        // serviceName is assigned again after super returns, so it holds this value whatever the
        // parent constructor set.
        super(context, "MessageService");
        serviceName = "MessageService";
    }
}
