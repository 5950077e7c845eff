/*
 * Handles picks from a three-entry menu for a BrowserFragment. Position 0 opens the file explorer,
 * position 1 starts an upload task with the picked item's text and the comment dialog's
 * attachments, and any other position closes the popup.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.Intent;
import android.view.View;

import com.cybozu.kunailite.common.activity.FileExplorerActivity;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.Map;

class FileChooserListener implements OnItemSelectedListener
{
    final BrowserFragment owner;
    final Map                 options;

    FileChooserListener(BrowserFragment owner, Map options)
    {
        this.owner = owner;
        this.options = options;
    }

    @Override
    public void onItemSelected(View view, int position, CharSequence item)
    {
        if (position == 0)
        {
            // The explorer opens only while the comment dialog exists and holds no attachments
            // yet; otherwise the tap does nothing.
            if (owner.commentDialog != null && KunaiCommonUtil.isCollectionEmpty(owner.commentDialog.getAttachments()))
            {
                // Request code 5 identifies this pick when the explorer's result is delivered back
                // to the owner.
                owner.startActivityForResult(new Intent(owner.getActivity(), FileExplorerActivity.class), 5);
            }
        }
        else if (position == 1)
        {
            owner.getItemSpacing();

            if (owner.commentDialog != null)
            {
                // The task is stored on the owner before it starts, so the owner's asyncTask field
                // always points at the latest upload.
                owner.asyncTask = new UrlSubmitTask(this.owner, owner.getActivity(), options,
                        item.toString(), owner.commentDialog.getAttachments());
                owner.asyncTask.execute();
            }
        }
        else
        {
            owner.dismissPopup();
        }
    }
}
