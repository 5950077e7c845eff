/*
 * Persists the owning fragment's message through MessageSyncer in the background and, on success,
 * relays out the fragment's items. Failures show no error dialog.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.message.store.MessageSyncer;

import java.util.ArrayList;

/**
 * メッセージ同期のタスク
 * 
 */
class MessageActionTask extends ManagedTask {

    final MessageDetailFragment owner;

    /**
     * コンストラクタです
     * @param ctx コンテキスト
     */
    public MessageActionTask(MessageDetailFragment f, final Activity ctx) {
        super(ctx);
        this.owner = f;
        setShowErrorDialog(false);
    }

    @Override
    protected void handleResult(final KunaiException ex) {
        super.handleResult(ex);

        if (isSucceeded()) {
            // The layout is refreshed only after a successful persist; on failure the current
            // layout stays.
            owner.layoutItems();
        }
    }

    @Override
    protected Object doInBackground(final Object[] args) {
        KunaiException exception = null;
        try {
            // メッセージ同期の準備
            final MessageSyncer syncer = new MessageSyncer(getContext());
            // persistMessages takes a list, so the single master id is wrapped in a one-element
            // list.
            ArrayList<String> messages = new ArrayList<String>();
            messages.add(owner.masterId);
            syncer.persistMessages(messages);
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
