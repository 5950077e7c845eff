/*
 * Leaves side-menu edit mode on tap: the adapter hides the drag handles, the start-reorder button
 * shows again and the end button hides.
 */
package com.cybozu.kunailite.ui;

import android.view.View;

class ReorderEndClickListener implements View.OnClickListener {
   final NoTabBarActivity activity;

   ReorderEndClickListener(NoTabBarActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View v) {
      activity.menuAdapter.setEditMode(false);
      activity.dragStartView.setVisibility(View.VISIBLE);
      activity.dragEndView.setVisibility(View.INVISIBLE);
   }
}
