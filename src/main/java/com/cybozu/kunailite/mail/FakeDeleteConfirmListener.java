/*
 * Positive-button handler of the fake-delete dialog; it starts the same DeleteMailsTask as the
 * full delete, with the clicked button's which value as its Integer argument.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

/**
 * メール削除ダイアログのYesボタン用リスナ。
 */
class FakeDeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteClickListener2 clickHandler;

    FakeDeleteConfirmListener(DeleteClickListener2 listener) {
        super();
        clickHandler = listener;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        (new DeleteMailsTask(clickHandler.listFragment,
                clickHandler.listFragment.getActivity()))
                .execute(Integer.valueOf(i));
    }
}
