/*
 * Forwards a click on one row of the comments dialog to the owner's callback. It passes the row
 * position fixed at construction and the text currently in the input field.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

class ActionClickListener3 implements View.OnClickListener {
    final int position;
    private final CommentsDialogFragment owner;

    ActionClickListener3(CommentsDialogFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // With no callback set, the click is ignored.
        if (owner.callback != null) {
            owner.callback.onItemSelected(v, position, owner.textInput.getText());
        }
    }
}
