package com.cybozu.kunailite.mail;

import android.view.View;

/**
 * 選択モードを解除するボタン用リスナ。
 */
class ActionClickListener implements View.OnClickListener {

    final MailListFragment listFragment;

    ActionClickListener(MailListFragment fragment) {
        super();
        listFragment = fragment;
    }

    /**
     * The two checks are independent, so with both modes set it exits delete mode and also exits
     * move mode.
     */
    public void onClick(View view) {
        if (listFragment.deleteMode) {
            listFragment.exitDeleteMode();
        }
        if (listFragment.moveMode) {
            listFragment.exitMoveMode();
        }
    }
}
