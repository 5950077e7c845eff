package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.os.Bundle;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.common.async.SimpleTask;
import com.cybozu.kunailite.schedule.bean.ScheduleOwnerBean;
import com.cybozu.kunailite.schedule.provider.ScheduleSyncer;
import com.cybozu.kunailite.widget.ScheduleListWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the schedule shown by the owning detail fragment on a background thread. The result
 * comes back as an exception or null and is handled on the UI thread.
 */
class ScheduleDeleteTask extends ManagedTask
{
    public ScheduleDeleteTask(ScheduleDetailFragment fragment, Activity context)
    {
        super(context);
        owner = fragment;
        // Failures are reported through onError and performAction, not through the generic error
        // dialog.
        setShowErrorDialog(false);//自定义错误提示
        setShowDialog(true);
    }

    @Override
    protected void handleResult(KunaiException e)
    {
        super.handleResult(e);
        // Follow-up work runs only after a successful delete. On failure the fragment is left as
        // it was.
        if(isSucceeded())
        {
            new SimpleTask(owner.getActivity()).execute();
            owner.getActivity().sendBroadcast(ScheduleListWidget.getUpdateIntent(context));
            // The listener is told only for events that are not the user's own. It gets RESULT_OK
            // and the event id under "idList".
            if(!owner.isSelfEvent)
            {
                if(owner.listener != null){
                    Bundle args = new Bundle();
                    args.putString("idList", owner.eventId);
                    owner.listener.onResult(owner.getTargetRequestCode(),
                            Activity.RESULT_OK, args);
                }
            }
            owner.refreshHelper.reset();   
        }
    }

    @Override
    protected void onError(KunaiException e)
    {
        ActionType actionType = ActionType.ScheduleDelete;
        // Repeat kind "2" picks a repeat action by mode ("this", "after", "all"). Any other mode
        // keeps ScheduleDelete.
        if(owner.scheduleBean.getOwnerBean().getRepeatKind().equals("2")){
            if(owner.scheduleBean.getRepeatInfo().getMode().equals("this")){
                actionType = ActionType.ScheduleDeleteRepeatThis;
            }else if(owner.scheduleBean.getRepeatInfo().getMode().equals("after")){
                actionType = ActionType.ScheduleDeleteRepeatAfter;
            }else if(owner.scheduleBean.getRepeatInfo().getMode().equals("all")){
                actionType = ActionType.ScheduleDeleteRepeatAll;
            }
        }else{
            actionType = ActionType.ScheduleDelete;
        }
        owner.performAction(actionType, owner.scheduleBean, AppType.SCHEDULE);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        final ScheduleDetailFragment f = owner;
            try
            {
                ScheduleOwnerBean ownerBean = owner.scheduleBean.getOwnerBean();
                // 参加者且可以删除时，直接删除该日程
                if(owner.isMember && owner.scheduleService.canDelete(owner.scheduleBean))
                {
                    // A member allowed to delete removes just this event id through the syncer.
                    // Everyone else goes through deleteSchedule.
                    List<String> idList = new ArrayList<String>();
                    ScheduleSyncer syncer = new ScheduleSyncer(owner.getActivity());
                    idList.add(ownerBean.getEventId());
                    syncer.deleteEvents(idList, null);
                }
                else
                {
                    ScheduleDetailFragment.deleteSchedule(f);
                }
                // 删除操作成功之后如果需要，处理编辑
                if(f.openEditAfter)
                {
                    // The pending edit resumes only when checkEventState returns false and an edit
                    // is queued.
                    if(!ScheduleDetailFragment.checkEventState(f) 
                            && f.pendingEdit != null)
                    {
                        f.handleSpecialEdit(f.pendingEdit);
                    }
                }
            }
            catch(KunaiException e)
            {
                // Returned rather than thrown, so onPostExecute can pass it to handleResult.
                return e;
            }
            return null;
    }

    @Override
    protected void onPostExecute(Object e)
    {
        handleResult((KunaiException)e);
    }
    final ScheduleDetailFragment owner;
}
