/*
 * Posts the follow fragment's new comment to the message store in the background and reloads the
 * comments when that succeeds. A failure shows no error dialog; onError instead passes the same
 * comment to openPendingSimple as a MessageAddFollow action for the Message app.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.message.store.MessageStore;

class FollowAddTask extends ManagedTask {
  public FollowAddTask(MessageFollowFragment fragment, Activity activity) {
    super(activity);
    this.fragment = fragment;

    setShowErrorDialog(false);
  }

  final MessageFollowFragment fragment;


  @Override
  protected void onError(KunaiException ke) {
    fragment.openPendingSimple(ActionType.MessageAddFollow, fragment.newComment, AppType.MESSAGE);
  }

  @Override
  protected void handleResult(KunaiException ke) {
    super.handleResult(ke);

    if (this.isSucceeded()) {
      // On success the from-detail flag is cleared before the reload.
      fragment.addFollowFromDetail = false;
      fragment.loadComments();
    }
  }

  @Override
  protected Object doInBackground(Object... params) {
    try {
      MessageStore store = new MessageStore(getContext());
      store.addFollow(fragment.newComment);

    } catch (KunaiException e) {
      // The exception is returned as the task result and reaches handleResult through
      // onPostExecute; null means success.
      return e;
    }

    return null;
  }

  @Override
  protected void onPostExecute(Object result) {
    this.handleResult((KunaiException)result);
  }
}
