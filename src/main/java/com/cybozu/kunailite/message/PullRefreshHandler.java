/*
 * Controls pull-to-refresh on the message list. A pull is allowed only when the shared download
 * queue has no tasks and the list cannot scroll further up, meaning it is at the top. Starting a
 * refresh logs a sync event and runs a MessageNotifier whose start listener is a RefreshCallback
 * for the owning fragment.
 */
package com.cybozu.kunailite.message;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.message.notification.MessageNotifier;
import com.cybozu.kunailite.prefs.MessageListUsageLogger;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

class PullRefreshHandler implements PtrHandler
{
	final MessageListFragment owner;

	PullRefreshHandler(MessageListFragment owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
	{
		return DownloadQueue.getInstance().isTasksEmpty()
				&& !owner.messageListView.canScrollVertically(-1);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame)
	{
		MessageListUsageLogger.getInstance().record("MessageListSync", "", owner.getActivity());
		FragmentActivity activity = owner.getActivity();
		MessageNotifier task = new MessageNotifier(activity);
		task.setStartListener(new RefreshCallback(owner));
		task.execute();
	}
}
