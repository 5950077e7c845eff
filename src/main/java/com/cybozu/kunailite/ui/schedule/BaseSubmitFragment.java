/*
 * Deletes a record's local copy and, if that raises no KunaiException, refreshes the status bar
 * notification and starts a RemoteSaveTask for the same record. Subclasses inherit submit and may
 * override dismissPopup. The same appId value is passed as both the first and third argument to
 * the delete and to the task.
 */
package com.cybozu.kunailite.ui.schedule;

import com.cybozu.kunailite.base.sync2.LocalDataSync;
import com.cybozu.kunailite.common.database.dao.RecordSyncRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.util.NotificationHelper;
import com.cybozu.kunailite.launcher.AppTypeMatcher;
import com.cybozu.kunailite.launcher.LaunchHelper;

public abstract class BaseSubmitFragment extends OverflowMenuBase {

  public void submit(String appId, String dataId) {
    boolean showDialog = false;
    try {
      // On the newer API, appId is replaced by what queryItems returns for the aliases resolved
      // from the given id, so both the delete and the remote save use that value.
      if (LaunchHelper.isApiAtLeast130(this.getActivity())) {
        LocalDataSync syncHelper = new LocalDataSync(this.getActivity());
        String[] prefix = AppTypeMatcher.resolveIdAliases(appId);
        appId = syncHelper.queryItems(prefix);
      }
      new RecordSyncRepository(this.getActivity()).deleteItem(appId, dataId, appId);
    } catch (KunaiException ex) {
      showDialog = true;
      ex.buildDialog(this.getActivity()).show();
    }
    // When the delete fails, the error dialog is already shown, and neither the notification
    // refresh nor the remote save runs.
    if (!showDialog) {
      this.dismissPopup();
      RemoteSaveTask saveTask = new RemoteSaveTask(this, this.getActivity());
      saveTask.execute(appId, dataId, appId);
    }
  }

  protected void dismissPopup() {
    NotificationHelper.updateStatusBarNotification(this.getActivity());
  }

}
