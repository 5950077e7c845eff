/*
 * Turns the back key in the folder picker dialog into one step up the folder hierarchy, using the
 * fragment's folder stack.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.cybozu.kunailite.R;

/**
 * Listens to the back key.
 * 
 */
class MailFolderBackKeyListener implements DialogInterface.OnKeyListener {
	final FolderDialogFragment moveFragment;

	MailFolderBackKeyListener(FolderDialogFragment moveFragment) {
		this.moveFragment = moveFragment;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the key release counts, so one press is not handled twice (once on down and once on
		// up).
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			// With an empty stack it returns false, so the dialog's default back handling applies.
			if (moveFragment.folderStack.size() > 0) {
				moveFragment.moveTarget = (FolderEntry) moveFragment.folderStack
						.peek();
				// An empty folderId marks the top level: the root folders are listed, the name is
				// cleared and the move button is hidden.
				if (moveFragment.moveTarget.folderId.isEmpty()) {
					moveFragment.folderNameView.setText("");
					moveFragment.confirmMoveButton.setVisibility(View.GONE);
					moveFragment.folderAdapter.setItems(moveFragment
							.loadFolders());
				} else {
					moveFragment.folderAdapter.setItems(moveFragment
							.loadChildFolders(moveFragment.moveTarget.folderId));
					moveFragment.folderNameView
							.setText(moveFragment.moveTarget.folderName);
					moveFragment.confirmMoveButton
							.setText(String.format(
									moveFragment.getString(R.string.mail_move),
									moveFragment.moveTarget.folderName));
				}
				// The entry is popped only after it has been shown, so the peek above reads the
				// level being returned to.
				moveFragment.folderStack.pop();
				return true;
			}
		}
		return false;
	}

}
