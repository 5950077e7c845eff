/*
 * Deletes the selected comment from the message store in the background and reloads the comments
 * when that succeeds. The comment wrapper is looked up first, from allComments when hasMessage is
 * set and from pagedComments otherwise, so that a failed delete can still pass it to
 * openPendingSimple as a MessageDeleteFollow action.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;

import com.cybozu.kunailite.common.bean.ActionType;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ManagedTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.message.bean.MessageSummaryWrapper;
import com.cybozu.kunailite.message.store.MessageStore;

class FollowDeleteTask extends ManagedTask {
  public FollowDeleteTask(MessageFollowFragment fragment, Activity activity) {
    super(activity);
    this.fragment = fragment;

    setShowErrorDialog(false);
  }

  final MessageFollowFragment fragment;

  /**
   * Set in doInBackground; it stays null if no selected comment was found, and then onError does
   * nothing.
   */
  private MessageSummaryWrapper target;

  @Override
  protected void onError(KunaiException ke) {
    if (target != null) {
      fragment.openPendingSimple(ActionType.MessageDeleteFollow, target, AppType.MESSAGE);
    }
  }

  @Override
  protected void handleResult(KunaiException ke) {
    super.handleResult(ke);
    if (this.isSucceeded()) {
      // needReload is raised before loadComments is called.
      fragment.needReload = true;
      fragment.loadComments();
    }
  }

  @Override
  protected Object doInBackground(Object... params) {
    try {
      if (fragment.hasMessage) {
        target = MessageFollowFragment.findSelectedComment(fragment, fragment.allComments);
      } else {
        target = MessageFollowFragment.findSelectedComment(fragment, fragment.pagedComments);
      }
      MessageStore store = new MessageStore(getContext());
      // The store delete uses masterId and selectedCommentId, not the looked-up wrapper, so it
      // runs even when target is null.
      store.removeMessage(fragment.masterId, fragment.selectedCommentId);

      if (fragment.hasMessage && (target != null)) {
        // Only allComments is trimmed in memory, and only when a wrapper was found.
        fragment.allComments.remove(target);
      }
    } catch (KunaiException e) {
      return e;
    }

    return null;
  }

  @Override
  protected void onPostExecute(Object result) {
    this.handleResult((KunaiException)result);
  }
}
