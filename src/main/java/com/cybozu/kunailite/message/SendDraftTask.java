/*
 * Saves the owning detail fragment's message to the local store in the background. On success it
 * triggers attachment download. On failure it attaches folder info and opens a pending draft-send
 * action for the message. No error dialog is shown.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.message.bean.MessageDetailData;
import com.cybozu.kunailite.message.store.MessageStore;

/**
 * 下書き保存タスク
 * 
 */
class SendDraftTask extends ManagedTask {

    /** このタスクのオーナ */
    final MessageDetailFragment owner;

    /**
     * コンストラクタです
     * @param ctx コンテキスト
     */
    public SendDraftTask(MessageDetailFragment f, final Activity ctx) {
        super(ctx);
        this.owner = f;
        setShowErrorDialog(false);
    }

    @Override
    protected void onError(KunaiException ex) {
        // Folder info is attached before the pending action is opened, so the action is built from
        // the message with it.
        owner.attachFolderInfo();
        // 下書き保存のアクションを記録
        owner.openPendingSimple(ActionType.MessageSendMessageDraft, owner.message, AppType.MESSAGE);
    }

    @Override
    protected void handleResult(KunaiException ex) {
        super.handleResult(ex);
        if (isSucceeded()) {
            // Attachment download starts only after the save succeeds.
            owner.triggerAttachmentDownloader();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        KunaiException exception = null;
        // メッセージストアのインスタンスを取得
        MessageStore store = new MessageStore(getContext());

        try {
            MessageDetailData message = owner.message;

            // When canSendDraft holds, the message id is cleared before saving, so saveMessage
            // receives the message without an id.
            if (owner.canSendDraft() && (message != null)) {
                message.setMessageId(null);
            }
            // メッセージを保存
            store.saveMessage(message);

        } catch (KunaiException ex) {
            exception = ex;
        }
        return exception;
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((KunaiException) result);
    }

}
