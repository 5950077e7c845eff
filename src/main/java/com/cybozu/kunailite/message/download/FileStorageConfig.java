/*
 * Points file storage for message downloads at the message database and names its area
 * "/message/".
 */
package com.cybozu.kunailite.message.download;

import android.content.Context;

import com.cybozu.kunailite.app.BaseAppHandler;
import com.cybozu.kunailite.common.constant.AppType;
import com.cybozu.kunailite.common.database.cache.DatabaseManager;
import com.cybozu.kunailite.common.database.cache.ReferenceCountedDatabase;

class FileStorageConfig extends BaseAppHandler
{
  final Context context;

	FileStorageConfig(MessageFileDownloader messageFileDownloader, Context context) {
		super();              	
	    this.context = context;
	}

  @Override
  public ReferenceCountedDatabase getStore() {
    // Opens the database registered for the MESSAGE app type, using the stored context.
    return DatabaseManager.getInstance(this.context, AppType.MESSAGE);
  }

  @Override
  public String getName() {
    return "/message/";
  }
}
