/*
 * Searches the message store in the background with the owner's search bean and refills the
 * owner's shared message list with the results. Errors are shown in a dialog, and the owner then
 * shows the result.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.message.store.MessageStore;

/**
 * リストのリフレッシュタスクです
 *
 */
class RefreshListTask extends ManagedTask {

    /** フラグメント */
    final MessageSearchResultFragment owner;

    /**
     * コンストラクタです
     *
     * @param ctx コンテキスト
     */
    public RefreshListTask(MessageSearchResultFragment f, final Activity ctx) {
        super(ctx);
        this.owner = f;
        // Unlike the other message tasks here, a failure shows an error dialog.
        setShowErrorDialog(true);
    }

    @Override
    protected void handleResult(final KunaiException ex) {
        // showSearchResult runs on both success and failure, and the owner's task reference is
        // cleared after every result.
        super.handleResult(ex);
        owner.showSearchResult(ex, isSucceeded());
        owner.searchTask = null;
    }

    @Override
    protected Object doInBackground(final Object[] args) {
        KunaiException exception = null;
        MessageStore store = new MessageStore(getContext());
        try{
            // The list is cleared before searching, so if search throws, the list stays empty when
            // showSearchResult runs.
            owner.messages.clear();
            // This replaces the contents of owner.messages in place, so any adapter holding that
            // same list sees the new items.
            owner.messages.addAll(store.search(owner.searchBean));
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
