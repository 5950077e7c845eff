/*
 * Runs a background load that first stores a folder's sync flag when one is passed as the first
 * parameter, then reads all folders, the selected folder's unread data and its messages from
 * MessageStore into the owning MessageListFragment's fields. doInBackground writes straight into
 * the owner's fields, and the result handlers then fill the views on success and clear
 * owner.loadTask. Errors are returned as the task result rather than thrown.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.message.bean.CommentInfo;
import com.cybozu.kunailite.message.store.MessageStore;

/** Load the message list */
class LoadMessageTask4 extends ActivityTask {

	final MessageListFragment owner;

	public LoadMessageTask4(MessageListFragment owner, Activity activity) {
		super(activity, true);
		this.owner = owner;
		// Failures are not shown as an error dialog, but a progress dialog is shown while loading.
		setShowErrorDialog(false);
		setShowDialog(true);
	}

	@Override
	protected void handleResult(KunaiException exception) {
		super.handleResult(exception);
		if (isSucceeded()) MessageListFragment.populateFields(owner);
		owner.loadTask = null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		KunaiException ex = null;
		try {
			MessageStore store = new MessageStore(getContext());
			// The folder's sync flag is stored before reading, so the reload below already
			// reflects the change.
			if (params != null && params[0] != null) {
				CommentInfo cmt = (CommentInfo) params[0];
				store.setFolderNotSync("" + cmt.getId(), cmt.isSyncEnabled());
			}
			// load all folders
			owner.folderItems = store.getAllMessages();
			if (null != owner.folderItems) {
				if (owner.pendingPush) {
					// With pendingPush set, the first folder becomes the selected one; get(0)
					// needs a non-empty list.
					owner.folderId = ((CommentInfo) owner.folderItems.get(0)).getId();
					owner.folderName = ((CommentInfo) owner.folderItems.get(0)).getName();
					owner.folderType = ((CommentInfo) owner.folderItems.get(0)).getType();
					owner.folderSyncEnabled = ((CommentInfo) owner.folderItems.get(0)).isSyncEnabled();
				}
				owner.folders = store.getUnread(owner.folderId);
				owner.messages = store.getMessages(owner.folderId);
				owner.folderSyncEnabled = store.hasMessage(owner.folderId);
				MessageListFragment.populateDateRecords(owner);
			}
		} catch (KunaiException e) {
			ex = e;
		}
		// Null on success, otherwise the KunaiException, which onPostExecute casts back.
		return ex;
	}

	@Override
	protected void onPostExecute(final Object ex) {
		super.handleResult((KunaiException) ex);
		if (isSucceeded()) MessageListFragment.populateFields(owner);
		owner.loadTask = null;
	}
}
