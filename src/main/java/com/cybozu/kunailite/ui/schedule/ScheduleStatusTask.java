/*
 * Joins or leaves the owning ScheduleDetailFragment's event in the background through joinOrLeave.
 * The task returns any KunaiException as its result instead of throwing it, and onPostExecute
 * passes that value to handleResult. On success it broadcasts a widget update, may report to the
 * owner's result callback, points the owner at the event's current id and reloads. onError picks a
 * join or leave action type and hands it to openPendingSimple.
 */
package com.cybozu.kunailite.ui.schedule;

import android.app.Activity;
import android.os.Bundle;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.widget.ScheduleListWidget;

class ScheduleStatusTask extends ManagedTask {

  final ScheduleDetailFragment owner;

  public ScheduleStatusTask(ScheduleDetailFragment scheduledetailfragment,
      Activity activity) {
    super(activity);
    owner = scheduledetailfragment;
    setShowErrorDialog(false);
    setShowDialog(true);
  }

  /**
   * Members get ScheduleOut variants and others get ScheduleJoin variants. Repeat type "2" chooses
   * by mode "this", "after" or "all" (the url of the event's repeat link), so a non-member with
   * mode "all" gets ScheduleJoinRepeatAll. A repeat mode matching none keeps the initial
   * ScheduleOut.
   */
  @Override
  protected void onError(KunaiException t) {
    ActionType type = ActionType.ScheduleOut;
    if (this.owner.isJoined) {
      // 繰り返し予定
      if (this.owner.eventDetail.getOwner()
          .getEventType().equals("2")) { 
        if (this.owner.eventDetail.getLink()
            .getUrl().equals("this")) {
          type = ActionType.ScheduleOutRepeatThis;
        } else if (this.owner.eventDetail.getLink()
            .getUrl().equals("after")) {
          type = ActionType.ScheduleOutRepeatAfter;
        } else if (this.owner.eventDetail.getLink()
            .getUrl().equals("all")) {
          type = ActionType.ScheduleOutRepeatAll;
        }
      } else {
        type = ActionType.ScheduleOut;
      }
    // 繰り返し予定
    } else if (this.owner.eventDetail.getOwner()
        .getEventType().equals("2")) { 
      if (this.owner.eventDetail.getLink()
          .getUrl().equals("this")) {
        type = ActionType.ScheduleJoinRepeatThis;
      } else if (this.owner.eventDetail.getLink()
          .getUrl().equals("after")) {
        type = ActionType.ScheduleJoinRepeatAfter;
      } else if (this.owner.eventDetail.getLink()
          .getUrl().equals("all")) {
        type = ActionType.ScheduleJoinRepeatAll;
      }
    } else {
      type = ActionType.ScheduleJoin;
    }

    this.owner.openPendingSimple(type,
        this.owner.eventDetail, AppType.SCHEDULE);
  }

  @Override
  protected void handleResult(KunaiException exception) {
    Bundle bundle;
    // isSucceeded is read only after the superclass has handled the exception.
    super.handleResult(exception);
    if (this.isSucceeded()) {
      owner.getActivity().sendBroadcast(
          ScheduleListWidget.getUpdateIntent(this.activity));
      // The callback fires only for a joined, non-self event with a callback set. The result code
      // -1 equals Activity.RESULT_OK. The bundle carries the master id from before the update
      // below, so the two statements must stay in this order.
      if (this.owner.isJoined && !this.owner.isSelfEvent && 
          this.owner.resultCallback != null) {
        bundle = new Bundle();
        bundle.putString("eventMasterId",
            this.owner.eventMasterId);
        this.owner.resultCallback
            .onResult(owner.getTargetRequestCode(), -1,
                bundle);
      }
      // The detail shows the event the server now holds (one split off a repeat event).
      this.owner.eventMasterId = this.owner.eventDetail.getOwner().getId();
      this.owner.reload();
    }
  }

  @Override
  protected Object doInBackground(Object[] arg0) {
    // A failure is returned rather than thrown, so the result is null on success and the exception
    // otherwise. onPostExecute casts it back.
    try {
      ScheduleDetailFragment.joinOrLeave(this.owner);
    } catch (KunaiException ex) {
      return ex;
    }
    return null;
  }

  @Override
  protected void onPostExecute(Object obj) {
    this.handleResult((KunaiException) obj);
  }
}
