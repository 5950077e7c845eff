/*
 * Confirms the owner's message in the background through MessageStore.confirm. When the fragment
 * holds a message, it also persists that id through MessageSyncer. A KunaiException is returned as
 * the result and passed to handleResult from onPostExecute. On success, while the fragment is
 * still attached, the confirm flag is cleared and the toolbar is rebuilt.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.message.store.MessageStore;
import com.cybozu.kunailite.message.store.MessageSyncer;

import java.util.ArrayList;

class SendMessageTask extends ManagedTask
{
	final MessageDetailFragment owner;

	public SendMessageTask(MessageDetailFragment owner, Activity activity)
	{
		super(activity);
		this.owner = owner;
		setShowErrorDialog(false);
	}

	@Override
	protected void onError(KunaiException t)
	{
		// The confirm flag is cleared here as well, and the confirmation is handed to
		// openPendingSimple as a MessageConfirmMessage action for the owner's message.
		owner.setNeedConfirm(false);
		owner.openPendingSimple(ActionType.MessageConfirmMessage, owner.message, AppType.MESSAGE);
	}

	@Override
	protected void handleResult(KunaiException ke)
	{
		super.handleResult(ke);
		if (isSucceeded())
		{
			// UI updates run only while owner.getActivity() is non-null; getItemSpacing rebuilds the
			// toolbar items.
			if (owner.getActivity() != null)
			{
				owner.setNeedConfirm(false);
				owner.getItemSpacing();
				owner.refreshMenu();
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] objects)
	{
		MessageStore store = new MessageStore(getContext());
		try
		{
			store.confirm(owner.masterId);
			// The syncer step runs only when the fragment holds a message, and only after confirm
			// has returned without throwing.
			if(owner.hasMessage)
			{
				MessageSyncer syncer = new MessageSyncer(getContext());
				ArrayList messageIds = new ArrayList();
				messageIds.add(owner.masterId);
				syncer.persistMessages(messageIds);
			}
		}
		catch (KunaiException e)
		{
			return e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object response)
	{
		handleResult((KunaiException)response);
	}
}
