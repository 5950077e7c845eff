package com.cybozu.kunailite.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.bean.RecordInfo;
import com.cybozu.kunailite.common.bean.TaskPair;
import com.cybozu.kunailite.common.bean.TransferTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.common.async.SimpleTask;
import com.cybozu.kunailite.mail.database.MailSyncManager;
import com.cybozu.kunailite.ui.PendingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks a list of mails as "Delete".
 */
class DeleteMailsTask extends ActivityTask {

	final MailListFragment fragment;

	public DeleteMailsTask(MailListFragment fragment, Activity activity) {
		super(activity, true);
		this.fragment = fragment;
		
		// no error dialog; failed mails are queued as pending items instead
		setShowErrorDialog(false);
		setShowDialog(true);
	}

	/**
	 * Queues the checked mails as pending delete items and opens the pending list.
	 * 
	 * @param exception
	 *            the error that made the delete fail
	 */
	@Override
	protected void onError(final KunaiException exception) {
		final MailListFragment fragment = this.fragment;
		final ActionType actionType = ActionType.MailBatchRemove;
		// The checked mails are read again at error time, so they reflect the list state now, not
		// when the task started.
		final List<RecordInfo> items = fragment.getSelectedMails();
		final AppType appType = AppType.MAIL;

		Context activityContext = fragment.getActivity();
		if (activityContext != null) {
			final ArrayList<TaskPair> pendingItems = new ArrayList<TaskPair>();
			for (final RecordInfo record : items) {
				// instance and assign value into elements
				final TransferTask task = new TransferTask();
				task.setCategory(actionType);
				task.setContent(record);
				// No path is set: a pending delete has no target folder, unlike a pending move.
				task.setFileName(record.getPath());
				task.setRemark(record.getTitle());
				// instance a container for all elements
				final TaskPair pair = new TaskPair();
				pair.setTask(task);
				pair.setAttachment(appType);
				pendingItems.add(pair);
			}
			Intent intent = new Intent(fragment.getActivity(), PendingActivity.class);
			Bundle bun = new Bundle();
			bun.putSerializable(
					"TRANS_KEY_PENDING_LIST_ITEMS", pendingItems);
			intent.putExtras(bun);
			fragment.startActivityForResult(intent, 9999);
		}
	}

	@Override
	protected void handleResult(final KunaiException exception) {
		super.handleResult(exception);
		if (isSucceeded()) {
			// On success delete mode ends and a SimpleTask is started.
			fragment.exitDeleteMode();    
            FragmentActivity activity = this.fragment.getActivity();
			new SimpleTask(activity).execute();
		}
		
		
	}

	@Override
	protected Object doInBackground(final Object[] args) {
		// The delete list is built on the background thread, from the fragment's current state.
		final ArrayList items = fragment.getSelectedMailIds();

		final MailSyncManager mailManager = new MailSyncManager(
				fragment.getActivity());

		KunaiException exception = null;
		try {
			mailManager.syncItems(items);
		} catch (final KunaiException e) {
			exception = e;
		}


		// Null means success. Otherwise the exception becomes the result passed to onPostExecute.
		return exception;
	}

    @Override
    protected void onPostExecute(Object ke) {
        // Unlike MoveMailsTask, this goes through the overridden handleResult, so success also
        // refreshes the list.
        handleResult((KunaiException)ke);
    }

}
