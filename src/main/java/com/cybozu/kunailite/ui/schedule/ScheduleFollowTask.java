package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;

import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.EventFollowBean;
import com.cybozu.kunailite.schedule.bean.ScheduleOwnerBean;

import java.util.List;

/**
 * 日程跟随查询后台处理任务
 */
class ScheduleFollowTask extends ManagedTask
{
    public ScheduleFollowTask(ScheduleDetailFragment fragment, Activity activity)
    {
        super(activity);
        owner = fragment;
        // Errors use the generic dialog. The progress dialog setting is left at its default.
        setShowErrorDialog(true);
    }
    
    /**
     * Loads the schedule data in the background.
     *
     * @return an exception if any exceptions happen, null otherwise
     */
    @Override
    protected Object doInBackground(Object[] params)
    {
        try
        {
            // For the user's own event only the followers are reloaded. Otherwise event data and
            // attachments are loaded and the event state is checked.
            if(owner.isSelfEvent)
            {
                // 直接查询follower
                ScheduleDetailFragment.loadEventDetail(owner);
            }
            else
            {
                /**
                 * 单一日程的查询
                 */
                ScheduleDetailFragment.loadEventByMasterId(owner);
                ScheduleDetailFragment.cacheMembers(owner);
                ScheduleDetailFragment.checkStored(owner);
            }
            return null; //no errors
        }
        catch(KunaiException e)
        {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result)
    {
        handleResult((KunaiException)result);
    }

    @Override
    protected void handleResult(KunaiException e)
    {
        super.handleResult(e);
        // On success the attachment and follow views are refreshed before deciding on a follow
        // request.
        if(isSucceeded())
        { 
            // 附件信息刷新
            ScheduleDetailFragment.refreshSyncStatus(owner);
            // 更新following信息
            ScheduleDetailFragment.bindEventDetail(owner);
            // For an own, unconfirmed event a follow is requested unless the first follow was
            // created by the owner, who for an own event is the login user. An empty follow list
            // or a missing owner bean also leads to the request.
            if(owner.isSelfEvent && !owner.isConfirmed)
            {
                if(owner.eventDetail != null)
                {
                    List<EventFollowBean> follows = owner.eventDetail.getFollows();
                    // 判定第一条follow是否由日程所有者创建，否则发送请求
                    boolean isExistMember = false;
                    if(!KunaiCommonUtil.isCollectionEmpty(follows))
                    {
                        ScheduleOwnerBean ownerBean = owner.eventDetail
                                .getOwner();
                        if(ownerBean != null
                            && androidx.core.app.h.b(SettingsCache.settings.get("userId")).equals(
                                    follows.get(0).getDisplayName()))
                        {
                            isExistMember = true;
                        }
                    }
                    if(!isExistMember)
                    {
                        owner.submit(
                                AppType.SCHEDULE.getPrefix(), owner.eventMasterId);
                    }
                }
            }
        }
        // Cleared after any outcome, so a new load can start.
        owner.loadTask = null;
    }

    final ScheduleDetailFragment owner;
}
