/*
 * Points the inherited SpaceSync sync and reset routines at custom app data by overriding the app
 * type and app name they read.
 */
package com.cybozu.kunailite.base.sync2;

import android.content.Context;

import com.cybozu.kunailite.base.module.ModuleType;
import com.cybozu.kunailite.common.constant.AppType;

/**
 * class to sync custom app databases
 *
 */
public class CustomAppSync extends SpaceSync {

  /**
   * @param context
   */
  public CustomAppSync (Context context) {
    super(context);
  }

  @Override
  public AppType getAppType () {
    return AppType.CUSTOMAPP;
  }

  @Override
  protected String getAppName () {
    // The lower-cased enum name is the sync-period key SpaceSync uses when
    // LaunchHelper.isApiAtLeast130 returns false.
    return ModuleType.CUSTOMAPP.name().toLowerCase();
  }

}
