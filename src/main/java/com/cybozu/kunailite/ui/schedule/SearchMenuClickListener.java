/*
 * Opens a search dialog with two choices, adding to the schedule search or to the message search.
 * A UserSearchClickListener built around this listener receives the chosen index.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.AlertDialog;
import android.view.View;

import com.cybozu.kunailite.R;

class SearchMenuClickListener implements View.OnClickListener{
    final UserInfoFragment owner;

    SearchMenuClickListener(com.cybozu.kunailite.ui.schedule.UserInfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        (new AlertDialog.Builder(this.owner.getActivity())).setIcon(R.drawable.common_tool_popup_search).setTitle(R.string.schedule_search).setItems(new String[]{this.owner.getString(R.string.add_to_schedule_search), this.owner.getString(R.string.add_to_message_search)}, new UserSearchClickListener(this)).show();
    }
}
