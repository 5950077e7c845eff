/*
 * Timer task that raises the soft keyboard for the comments dialog's text input.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {

    private final CommentsDialogFragment owner;

    ShowKeyboardTask(CommentsDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs on the Timer thread, and textInput must already exist.
        Context ctx = owner.textInput.getContext();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This call toggles, so it hides the keyboard if it is already showing.
        imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }
}
