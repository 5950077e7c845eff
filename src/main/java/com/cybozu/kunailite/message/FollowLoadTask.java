/*
 * Loads one page of comments for the message in the background, with pages of 20 items, and then
 * refreshes the follow fragment. It writes the total count, the page list and the page total
 * straight into the fragment, and handleResult then uses them to redraw. The first successful load
 * also submits a read mark for the message once, guarded by isRead.
 */
package com.cybozu.kunailite.message;

import android.app.Activity;

import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.async.ActivityTask;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.constant.DataMode;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.store.MessageStore;

class FollowLoadTask extends ActivityTask {
  final MessageFollowFragment fragment;

  public FollowLoadTask(MessageFollowFragment fragment, Activity activity) {
    super(activity, true);
    this.fragment = fragment;
    // The progress dialog is shown only for cache-mode loads; errors skip the task's own dialog
    // and go through showKunaiException in onError.
    if (fragment.dataMode == DataMode.CACHE) {
      this.setShowDialog(true);
    }
    setShowErrorDialog(false);
  }

  @Override
  protected void onError(KunaiException ke) {
    KunaiCommonUtil.showKunaiException(fragment.getActivity(), ke, false);
  }

  @Override
  protected void handleResult(KunaiException ke) {
    super.handleResult(ke);
    if (this.isSucceeded()) {
      fragment.refreshList();
      // The title's page count, the paging entries and the attachments follow the loaded page.
      MessageFollowFragment.onCommentsLoaded(fragment);
      if (!fragment.isRead) {
        fragment.submit(AppType.MESSAGE.getPrefix(), fragment.masterId);
        fragment.isRead = true;
      }
    }

    // Cleared whether or not the load succeeded, so the fragment no longer holds a finished task.
    fragment.loadTask = null;
  }

  @Override
  protected Object doInBackground(Object... params) {
    try {
      MessageStore store = new MessageStore(getContext());
      fragment.totalCount = store.countMessages(fragment.masterId, fragment.dataMode);

      // Runs after the count is known, so the page number can be brought back into range before
      // the offset is taken.
      MessageFollowFragment.resetPageIfOutOfRange(fragment, 20);

      // Example: page 3 starts at offset 40 and asks for up to 20 comments.
      int currentOffset = (fragment.pageNumber - 1) * 20;
      fragment.pagedComments =
        store.loadList(fragment.masterId, false, fragment.isRead, fragment.dataMode,
                       20, currentOffset);

      if (fragment.sortDescending) {
        MessageFollowFragment.sortComments(fragment);
      }

      // An empty page for a message that has content triggers fetchPage with the same store.
      if (KunaiCommonUtil.isCollectionEmpty(fragment.pagedComments) && fragment.hasMessage) {
        fragment.fetchPage(store);
      }

      // Rounds up: 45 comments give 2 pages, and the remainder raises that to 3; 0 comments give
      // 0, which is raised to 1 so there is always one page.
      fragment.totalPages = fragment.totalCount / 20;
      if (fragment.totalCount % 20 > 0) fragment.totalPages++;
      if (fragment.totalPages == 0) fragment.totalPages = 1;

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
