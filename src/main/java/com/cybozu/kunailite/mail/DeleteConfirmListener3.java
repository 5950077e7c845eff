/*
 * Positive-button handler of the full-delete dialog; it starts DeleteMailsTask for the list
 * fragment, passing the clicked button's which value boxed as an Integer.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

/**
 * メール削除ダイアログのYesボタン用リスナ。
 */
class DeleteConfirmListener3 implements DialogInterface.OnClickListener {

    final DeleteClickListener2 clickHandler;

    DeleteConfirmListener3(DeleteClickListener2 listener) {
        super();
        clickHandler = listener;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        (new DeleteMailsTask(clickHandler.listFragment,
                clickHandler.listFragment.getActivity()))
                .execute(Integer.valueOf(i));
    }
}
