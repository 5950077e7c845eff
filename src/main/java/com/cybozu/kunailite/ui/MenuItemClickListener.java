/*
 * Handles a tap on a side-menu row by its position in the activity's menuItems. The sync entry
 * runs a full sync of the current fragment only when one exists and the download queue has no
 * tasks; it shows the content first and refreshes the menu afterwards. Any other entry is opened
 * through openMenuItem.
 */
package com.cybozu.kunailite.ui;

import android.view.View;

import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.ui.schedule.BasePendingFragment;

class MenuItemClickListener implements View.OnClickListener {
   final MenuListAdapter adapter;
   final int position;

   MenuItemClickListener(MenuListAdapter adapter, int position) {
      this.adapter = adapter;
      this.position = position;
   }

   @Override
   public void onClick(View v) {
      ModuleInfo module = (ModuleInfo)adapter.activity.menuItems.get(position);
      if (module.getKey().equals("sync")) {
         final BasePendingFragment f = adapter.activity.getCurrentFragment();
         if (f != null && DownloadQueue.getInstance().isTasksEmpty()) {
            adapter.activity.slidingMenu.showContent();
            f.syncAll(adapter.activity);
            adapter.activity.refreshMenu(false);
         }
      } else {
         adapter.activity.openMenuItem((ModuleInfo)adapter.activity.menuItems.get(position), true);
      }
   }
}
