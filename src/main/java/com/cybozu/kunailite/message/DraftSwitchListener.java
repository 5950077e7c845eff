/*
 * On a click, records a usage event, sets the fragment's hasFileRecipient flag and dismisses its
 * popup.
 */
package com.cybozu.kunailite.message;

import android.view.View;

import com.cybozu.kunailite.prefs.MessageEditUsageLogger;

class DraftSwitchListener implements View.OnClickListener {
    final MessageEditFragment owner;

    DraftSwitchListener(MessageEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        MessageEditUsageLogger.getInstance().record("MessageEditSendDraftSwitch", "",
                owner.getActivity());
        // SendMessageTask2 reads this flag when a send fails in mode 1 and clears it after every
        // result.
        owner.hasFileRecipient = true;
        owner.dismissPopup();
    }
}
