/*
 * Click handler on a UserInfoFragment view that opens a list dialog with the add-to-schedule and
 * add-to-message choices.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
import android.view.View;

import com.cybozu.kunailite.R;

class AddToClickListener implements View.OnClickListener {
    final UserInfoFragment owner;

    AddToClickListener(UserInfoFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        // Android passes the tapped row index to UserDetailChoiceListener, so index 0 is the
        // schedule entry and 1 the message entry.
        new AlertDialog.Builder(this.owner.getActivity()).setIcon(R.drawable.common_tool_popup_add).setTitle(R.string.schedule_new).setItems(new String[]{this.owner.getString(R.string.add_to_schedule), this.owner.getString(R.string.add_to_message)}, new UserDetailChoiceListener(this)).show();
    }
}
