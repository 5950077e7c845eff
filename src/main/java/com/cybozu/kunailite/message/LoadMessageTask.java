/*
 * Loads the full thread for owner.lastMessageId on a background thread and writes it into
 * owner.currentMessage. Errors come back as the task's result, and no error dialog is shown for
 * them. After the task, owner.updateCurrentMessage() runs only when the task succeeded.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.message.store.MessageStore;

class LoadMessageTask extends ActivityTask
{
	final MessageSearchResultFragment owner;

	public LoadMessageTask(MessageSearchResultFragment owner, Activity activity)
	{
		super(activity, true);
		this.owner = owner;
		setShowErrorDialog(false);
	}

	@Override
	protected void handleResult(KunaiException ke)
	{
		super.handleResult(ke);
		if (isSucceeded())
		{
			owner.updateCurrentMessage();
		}
	}

	@Override
	protected Object doInBackground(Object[] objects)
	{
		try
		{
			MessageStore store = new MessageStore(getContext());
			owner.currentMessage = store.getThreadFull(owner.lastMessageId);
		}
		catch (KunaiException e)
		{
			// The KunaiException is returned rather than thrown, so onPostExecute receives it as
			// response; null means success.
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object response)
	{
		// Calls super.handleResult directly, so updateCurrentMessage runs once here instead of a second time
		// through the override.
		super.handleResult((KunaiException)response);
		if (isSucceeded())
		{
			owner.updateCurrentMessage();
		}
	}
}
