/*
 * Opens the workflow setting activity by class name for the owner's module and marks the launch as
 * coming from the list.
 */
package com.cybozu.kunailite.ui.schedule;

import android.os.Bundle;
import android.view.View;

class WorkflowSettingClickListener implements View.OnClickListener
{
  WorkflowSettingClickListener( final WorkflowListFragment type )
  {
    owner = type;
  }

  @Override
  public void onClick( final View v )
  {
    // A fresh bundle is built on each click, so it carries appsModuleId as it is at click time.
    final Bundle bundle = new Bundle();

    bundle.putString( "apps_module_id", owner.appsModuleId );
    bundle.putBoolean( "is_from_list", true );

    androidx.core.app.h.a( owner.getActivity(), "com.cybozu.kunailite.base.WorkflowSettingActivity",
        bundle );
  }

  // ------------------------------------------------------------

  final WorkflowListFragment owner;
}
