package com.cybozu.kunailite.message;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cybozu.kunailite.analytics.EventLogger;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.message.task.MessageSyncTask;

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
		// Refresh is allowed only with an empty download queue and the list at its top, where it
		// cannot scroll further up.
		return DownloadQueue.getInstance().isTasksEmpty()
				&& !owner.messageListView.canScrollVertically(-1);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame)
	{
		EventLogger.getInstance().track("MessageListSync", "", owner.f());
		FragmentActivity activity = owner.f();
		MessageSyncTask task = new MessageSyncTask(activity);
		task.setListener(new SyncCompleteListener(owner));
		task.execute();
	}
}
