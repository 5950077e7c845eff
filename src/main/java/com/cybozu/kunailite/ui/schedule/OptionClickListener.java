/*
 * Reacts to a choice in a browser fragment's popup list: choice 0 starts a UrlSubmitTask with the
 * option map, the picked text and the comment dialog's attachments, and any other choice calls the
 * owner's dismissPopup.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;

import java.util.Map;

class OptionClickListener implements OnItemSelectedListener {
    final BrowserFragment owner;
    final Map options;
    OptionClickListener(BrowserFragment domain, Map key) {
        super();
        this.owner = domain;
        this.options = key;
    }

    public void onItemSelected(View view, int which, CharSequence text) {
        if (which == 0) {
            this.owner.getItemSpacing();
            // No task starts without a comment dialog; a started task is kept in owner.asyncTask.
            if (this.owner.commentDialog != null) {
                this.owner.asyncTask = new UrlSubmitTask(owner, this.owner.getActivity(), options, text.toString(), this.owner
                        .commentDialog.getAttachments());
                this.owner.asyncTask.execute();
            }
        }
        else {
            this.owner.dismissPopup();
        }
    }
}
