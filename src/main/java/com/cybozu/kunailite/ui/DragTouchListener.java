/*
 * Lets a row's drag handle start an item-touch drag as soon as it is pressed, using the helper
 * held by the adapter's activity.
 */
package com.cybozu.kunailite.ui;

import android.view.MotionEvent;
import android.view.View;

class DragTouchListener implements View.OnTouchListener {
   final MenuListAdapter adapter;
   final MenuViewHolder holder;

   DragTouchListener(MenuListAdapter adapter, MenuViewHolder holder) {
      this.adapter = adapter;
      this.holder = holder;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      // Pressing the handle starts the drag of the holder at once.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         adapter.activity.itemTouchHelper.startDrag(holder);
      }
      // Returning false leaves the touch unconsumed, so other handling of the event still runs.
      return false;
   }
}
