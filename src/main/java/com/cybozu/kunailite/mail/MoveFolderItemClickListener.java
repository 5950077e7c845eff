/*
 * Handles a tap on a folder in the move dialog by moving down into it. The current target is
 * pushed onto folderStack, or an empty FolderEntry on the first step. The tapped folder becomes
 * moveTarget and its name is shown. The confirm button becomes visible with that name, and the
 * adapter is refilled with the tapped folder's children.
 */
package com.cybozu.kunailite.mail;

import android.view.View;
import android.widget.AdapterView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.mail.model.MailSummary;
import com.cybozu.kunailite.mail.util.MailViewHelper;

class MoveFolderItemClickListener implements AdapterView.OnItemClickListener {
    final FolderDialogFragment outer;

    MoveFolderItemClickListener(FolderDialogFragment fragment) {
        this.outer = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (this.outer.folderStack.size() == 0) {
            this.outer.folderStack.add(new FolderEntry(this.outer));
        } else {
            this.outer.folderStack.add(this.outer.moveTarget);
        }
        // The tapped summary's uid is used both as the new target's id and as the parent id for
        // loading its children.
        String parentFolderId = ((MailSummary) this.outer.folderAdapter.items.get(position)).getUid();
        this.outer.moveTarget = new FolderEntry(this.outer, parentFolderId, MailViewHelper.getBoxTitle(this.outer.getActivity(), (MailSummary) this.outer.folderAdapter.items.get(position)));
        this.outer.folderNameView.setText(this.outer.moveTarget.folderName);
        if (this.outer.moveTarget != null) {
            // The button appears only after a folder has been picked.
            this.outer.confirmMoveButton.setVisibility(View.VISIBLE);
            this.outer.confirmMoveButton.setText(String.format(this.outer.getString(R.string.mail_move), new Object[]{this.outer.moveTarget.folderName}));
        }
        this.outer.folderAdapter.setItems(this.outer.loadChildFolders(parentFolderId));
    }
}
