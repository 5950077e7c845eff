/*
 * Saves a MessageEditFragment's message through MessageStore in the background. Any KunaiException
 * from saveMessage is returned by doInBackground, and onPostExecute passes it to handleResult.
 * handleResult calls the fragment's finishEditing on success and clears hasFileRecipient after
 * every result. onError closes the progress dialog and hands the message to openPendingSimple,
 * with an action type chosen by the fragment's mode.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.store.MessageStore;

class SendMessageTask2 extends ManagedTask {

    final MessageEditFragment owner;

    public SendMessageTask2(MessageEditFragment owner, Activity activity) {
        super(activity);
        this.owner = owner;
    }

    /**
     * The progress dialog is made non-cancelable, so the task cannot be cancelled from it.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.progressDialog != null) {
            this.progressDialog.setCancelable(false);
        }
    }

    @Override
    protected void onError(KunaiException e) {
        KunaiCommonUtil.dismissDialog(this.progressDialog);

        // modes: 0 create, 1 modify, 2 reuse, 3 compose, 4 draft
        if (owner.mode == 0 || owner.mode == 2 || owner.mode == 3) {
            // Modes 0, 2 and 3 all use the plain send action; a mode with no branch, such as 5,
            // opens nothing after the dialog closes.
            owner.openPendingSimple(ActionType.MessageSendMessage, owner.message,
                    AppType.MESSAGE);
        } else if (owner.mode == 1) {
            // In mode 1 the choice depends on h.b(owner.message) and, when that is true, on the
            // hasFileRecipient flag set by DraftSwitchListener; for example, true and true give
            // MessageModifyDrart.
            if (h.b(owner.message)) {
                if (owner.hasFileRecipient) {
                    owner.openPendingSimple(ActionType.MessageModifyDrart, owner.message,
                            AppType.MESSAGE);
                } else {
                    owner.openPendingSimple(ActionType.MessageSendMessageDraft, owner.message,
                            AppType.MESSAGE);
                }
            } else {
                owner.openPendingSimple(ActionType.MessageModifyMessage, owner.message,
                        AppType.MESSAGE);
            }
        } else if (owner.mode == 4){
            owner.openPendingSimple(ActionType.MessageAddDraft, owner.message,
                   AppType.MESSAGE);
        }
    }

    @Override
    protected void handleResult(KunaiException e) {
        super.handleResult(e);
        if (this.isSucceeded()) {
            owner.finishEditing();
        }
        // The flag is cleared whether or not the save succeeded, so the next send starts without
        // it.
        owner.hasFileRecipient = false;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            MessageStore mps = new MessageStore(getContext());
            owner.saveMessage(mps);
        } catch (KunaiException e) {
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        this.handleResult((KunaiException) result);
    }
}
