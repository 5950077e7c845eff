/*
 * Loads the message that a MessageEditFragment is editing off the main thread, then fills the
 * form. doInBackground picks a MessageStore query by the fragment's mode and writes the result
 * into owner.message. onPostExecute passes any KunaiException to handleResult. On success,
 * handleResult calls populateFields and, when h.b(owner.message) is true, rebuilds and redraws the
 * toolbar items.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;

import androidx.core.app.h;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.message.store.MessageStore;

import java.util.List;

class LoadMessageTask3 extends ActivityTask {
    final MessageEditFragment owner;

    public LoadMessageTask3(MessageEditFragment owner, Activity activity) {
        super(activity, true);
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
    protected void handleResult(KunaiException e) {
        super.handleResult(e);
        if (this.isSucceeded()) {
            owner.populateFields();
            if (h.b(owner.message)) {
                // Rebuild the menu items for the loaded message
                List items = owner.getItems();
                // The list is cleared first so that populateItems does not append to the old
                // entries.
                items.clear();
                owner.populateItems(items);
                owner.setItems(items);
                owner.refreshMenu();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        try {
            MessageStore mps = new MessageStore(this.getContext());
            // When h.e(owner.masterId) is true, or the mode is none of 1, 2 or 3, nothing is
            // queried and owner.message keeps its earlier value.
            if (!h.e(owner.masterId)) {
                // modes: 1 modify, 2 reuse, 3 compose
                if (owner.mode == 3) {
                    owner.message = mps.getThread(owner.masterId);
                } else if (owner.mode == 1) {
                    owner.message = mps.getThreadFull(owner.masterId);
                } else if (owner.mode == 2) {
                    owner.message = mps.getThreadWithDetail(owner.masterId);
                }
            }
        } catch (KunaiException e) {
            // The exception is returned rather than thrown, so it reaches onPostExecute as the
            // result, and null there means no error.
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        this.handleResult((KunaiException) result);
    }
}
