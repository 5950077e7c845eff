/*
 * Deletes the event shown by a ScheduleDetailFragment in the background, reading that fragment's
 * fields directly. doInBackground returns a KunaiException or null, and onPostExecute passes it to
 * handleResult. On success the task starts a SimpleTask, refreshes the schedule list widget,
 * reports the master id to the result callback when the event is not the user's own, and pops the
 * back stack. onError turns a failure into a pending action.
 */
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

class ScheduleDeleteTask extends ManagedTask
{
    public ScheduleDeleteTask(ScheduleDetailFragment fragment, Activity context)
    {
        super(context);
        owner = fragment;
        // Failures are reported through onError and openPendingSimple, not through the generic
        // error dialog.
        setShowErrorDialog(false);//自定义错误提示
        setShowDialog(true);
    }

    @Override
    protected void handleResult(KunaiException e)
    {
        super.handleResult(e);
        if(isSucceeded())
        {
            // These steps use the owner's activity, so the fragment must still be attached when
            // the result arrives.
            new SimpleTask(owner.getActivity()).execute();
            owner.getActivity().sendBroadcast(ScheduleListWidget.getUpdateIntent(context));
            if(!owner.isSelfEvent)
            {
                if(owner.resultCallback != null){
                    Bundle args = new Bundle();
                    // The callback receives the master id under the key idList, together with the
                    // fragment's target request code and RESULT_OK.
                    args.putString("idList", owner.eventMasterId);
                    owner.resultCallback.onResult(owner.getTargetRequestCode(),
                            Activity.RESULT_OK, args);
                }
            }
            // The back stack is popped only after the callback has run.
            owner.getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onError(KunaiException e)
    {
        ActionType actionType = ActionType.ScheduleDelete;
        // Repeat kind "2" picks a repeat action by mode ("this", "after", "all"), the url of the
        // event's repeat link. Any other mode keeps ScheduleDelete.
        if(owner.eventDetail.getOwner().getEventType().equals("2")){
            if(owner.eventDetail.getLink().getUrl().equals("this")){
                actionType = ActionType.ScheduleDeleteRepeatThis;
            }else if(owner.eventDetail.getLink().getUrl().equals("after")){
                actionType = ActionType.ScheduleDeleteRepeatAfter;
            }else if(owner.eventDetail.getLink().getUrl().equals("all")){
                actionType = ActionType.ScheduleDeleteRepeatAll;
            }
        }else{
            actionType = ActionType.ScheduleDelete;
        }
        // The chosen action, the event detail and the schedule app type go to openPendingSimple.
        // For example, type "2" with url "after" records ScheduleDeleteRepeatAfter.
        owner.openPendingSimple(actionType, owner.eventDetail, AppType.SCHEDULE);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        final ScheduleDetailFragment f = owner;
            try
            {
                ScheduleOwnerBean ownerBean = owner.eventDetail.getOwner();
                // 参加者且可以删除时，直接删除该日程
                if(owner.isJoined && owner.scheduleRepository.isRemovedFromServer(owner.eventDetail))
                {
                    // A member whose event the server already removed drops just this event id
                    // through the syncer. Everyone else goes through deleteCurrentEvent.
                    List<String> idList = new ArrayList<String>();
                    ScheduleSyncer syncer = new ScheduleSyncer(owner.getActivity());
                    idList.add(ownerBean.getId());
                    syncer.applyChanges(idList, null);
                }
                else
                {
                    ScheduleDetailFragment.deleteCurrentEvent(f);
                }
            }
            catch(KunaiException e)
            {
                // Any KunaiException ends the work and becomes the result; null means success.
                return e;
            }
            return null;
    }

    @Override
    protected void onPostExecute(Object e)
    {
        // The result is either null or a KunaiException, so this cast does not fail.
        handleResult((KunaiException)e);
    }
    final ScheduleDetailFragment owner;
}
