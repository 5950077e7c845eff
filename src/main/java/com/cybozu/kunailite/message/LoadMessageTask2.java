/*
 * Loads one message thread from the local store into the owning detail fragment in the background,
 * then refreshes the fragment's views on the UI thread. onPreExecute first starts a
 * MessageBackgroundTask. doInBackground writes the owner's message fields and sets a flag when
 * pending sends exist. handleResult then may start a SendMessageTask and marks the message read
 * once.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;

import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.message.bean.MessageDetailData;
import com.cybozu.kunailite.message.store.MessageStore;

/**
 * メッセージの取得タスク
 * 
 */
class LoadMessageTask2 extends ActivityTask {

    /** このタスクのオーナ */
    final MessageDetailFragment owner;
    /** 取得後に送信タスクを実行するか */
    private boolean needsRefresh;

    /**
     * コンストラクタです
     * @param ctx コンテキスト
     */
    public LoadMessageTask2(MessageDetailFragment f, final Activity ctx) {
        super(ctx, true);
        this.owner = f;
        // Load failures show no error dialog.
        setShowErrorDialog(false);
    }

    @Override
    protected void handleResult(final KunaiException ex) {
        super.handleResult(ex);
        if (isSucceeded()) {
            owner.refreshDetails();

            // isCreated is cleared before the send starts, so a later reload with pending items
            // does not send a second time.
            if (needsRefresh && owner.isCreated) {
                owner.isCreated = false;
                new SendMessageTask(owner, owner.getActivity()).execute();
            }

            // messageRead guards submit, so the read state is submitted at most once per fragment.
            if (!owner.messageRead) {
                final String prefix = AppType.MESSAGE.getPrefix();
                owner.submit(prefix, owner.masterId);
                owner.messageRead = true;
            }
        }
    }

    @Override
    protected Object doInBackground(final Object[] args) {
        KunaiException exception = null;
        try {
            // メッセージストアを取得
            final MessageStore store = new MessageStore(getContext());
            // データを引っ張ってくる
            final String masterId = owner.masterId;
            final boolean markReaded = owner.messageRead;
            final MessageDetailData loaded = store.getThreadFull(masterId);
            // When the fragment already holds a message, a loaded result with a null message
            // leaves the current data in place.
            if (owner.hasMessage) {
                // 取得データのメッセージがnullの場合は置き換えない
                if (loaded.getMessage() != null) {
                    owner.message = loaded;
                }
            } else {
                owner.message = loaded;
            }
            owner.messageDetail = owner.message.getMessage();
            owner.updateReadState();
            // 未送信のアイテムがあれば取得後に送信タスクを実行
            if (owner.messageDetail != null && owner.messageDetail.isPending()) {
                if (store.hasPending()) {
                    needsRefresh = true;
                }
            }
        } catch (KunaiException ex) {
            exception = ex;
        }
        return exception;
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground returns either null or a KunaiException, so this cast holds.
        handleResult((KunaiException) result);
    }

    /**
     * 事前にバックグラウンドタスクを実行します
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The background task starts before this task's own background work is queued.
        new MessageBackgroundTask(owner, owner.getActivity()).execute();
    }

}
