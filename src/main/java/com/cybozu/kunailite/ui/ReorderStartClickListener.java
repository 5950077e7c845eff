package com.cybozu.kunailite.ui;

import android.view.View;

import com.cybozu.kunailite.prefs.SlideMenuUsageLogger;

class ReorderStartClickListener implements View.OnClickListener {
   final NoTabBarActivity activity;

   ReorderStartClickListener(NoTabBarActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      // Taps are ignored until menuList and its adapter exist. The start button hides and the
      // end button shows.
      if (activity.menuList != null && activity.menuList.getAdapter() != null) {
         SlideMenuUsageLogger.getInstance().record("SlideMenuReorder", "", activity);
         activity.menuAdapter.setEditMode(true);
         activity.dragEndView.setVisibility(View.VISIBLE);
         activity.dragStartView.setVisibility(View.INVISIBLE);
      }
   }
}
