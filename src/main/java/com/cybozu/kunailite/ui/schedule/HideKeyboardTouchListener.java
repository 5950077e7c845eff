/*
 * Touch listener for ScheduleEditFragment views that hides the soft keyboard from the focused
 * view's window when a touch ends (action 1 is ACTION_UP).
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardTouchListener implements View.OnTouchListener {
    final ScheduleEditFragment owner;

    HideKeyboardTouchListener(ScheduleEditFragment scheduleEditFragment) {
        this.owner = scheduleEditFragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == 1) {
            View focus = this.owner.getActivity().getCurrentFocus();
            // With no focused view there is no window token, so nothing is hidden.
            if (focus != null) {
                ((InputMethodManager) this.owner.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        // Returning false leaves the event unconsumed, so the touched view still handles it
        // normally.
        return false;
    }
}
