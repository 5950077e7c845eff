/*
 * Gives the workflow download handler its storage: the workflow database from DatabaseManager and
 * the folder name "/workflow/".
 */
package com.cybozu.kunailite.workflow.download;

import android.content.Context;

import com.cybozu.kunailite.app.BaseAppHandler;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;

class WorkflowStorageFactory extends BaseAppHandler {
  WorkflowStorageFactory(WorkflowFileDownloader downloader, Context ctx) {
    context = ctx;
  }

  @Override
  public ReferenceCountedDatabase getStore() {
    // Looks the database up on every call instead of holding it in a field.
    return DatabaseManager.getInstance(context, AppType.WORKFLOW);
  }

  @Override
  public String getName() {
    return "/workflow/";
  }

  final Context context;
}
