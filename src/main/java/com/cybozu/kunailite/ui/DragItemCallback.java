package com.cybozu.kunailite.ui;

import android.graphics.Color;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.common.log.Logger;

import java.util.Collections;

/**
 * Reorders the menu by drag only; swipe is never enabled.
 */
class DragItemCallback extends ItemTouchHelper.Callback {
   final NoTabBarActivity activity;

   DragItemCallback(NoTabBarActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
      int fromPos = viewHolder.getAdapterPosition();
      int toPos = target.getAdapterPosition();

      // move item in `fromPos` to `toPos` in adapter.
      if (fromPos < toPos) {
         // Adjacent swaps shift the items in between by one instead of exchanging the ends:
         // [A,B,C,D] moved from 0 to 2 gives [B,C,A,D].
         for (int i = fromPos; i < toPos; i++) {
            Collections.swap(activity.menuItems, i, i + 1);
         }
      } else {
         for (int i = fromPos; i > toPos; i--) {
            Collections.swap(activity.menuItems, i, i - 1);
         }
      }

      // The saved order is updated by key; a failure is only logged, and the list and adapter
      // still move.
      try {
         // After the shift the dragged item sits at toPos. It swaps saved order with each item it
         // passed, nearest first, as the adjacent swaps above did.
         ModuleInfo fromModule = (ModuleInfo)activity.menuItems.get(toPos);
         int step = fromPos < toPos ? 1 : -1;
         for (int i = fromPos; i != toPos; i += step) {
            ModuleInfo passed = (ModuleInfo)activity.menuItems.get(i);
            activity.menuLoader.swapModuleOrder(fromModule.getKey(), passed.getKey());
         }
      } catch (Exception e) {
         Logger.warning(e);
      }
      activity.menuAdapter.notifyItemMoved(fromPos, toPos);
      return true;
   }

   @Override
   public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      // set movement flags based on the layout manager
      final int dragFlags;
      if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
         // up, down, left and right
         dragFlags = 15;
      } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
         // up and down
         dragFlags = 3;
      } else {
         dragFlags = 0;
      }

      // Grid: 15 << 16 | 15 = 983055; list: 3 << 16 | 3 = 196611; any other layout manager gets 0,
      // so no drag.
      final int swipeFlags = 0;
      // drag flags in the drag and idle state bits, no swipe
      return dragFlags << 16 | (swipeFlags | dragFlags);
   }

   @Override
   public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
   }

   @Override
   public boolean isLongPressDragEnabled() {
      return false;
   }

   @Override
   public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
      // highlight the row while it is being dragged
      if (actionState != 0) {
         // Any non-zero state gets the highlight; it stays until the row is released.
         viewHolder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.schedule_no));
      }

      super.onSelectedChanged(viewHolder, actionState);
   }

   @Override
   public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      // restore the row background and refresh the menu
      super.clearView(recyclerView, viewHolder);
      // White is set after super, undoing the drag highlight.
      viewHolder.itemView.setBackgroundColor(Color.WHITE);
      activity.menuAdapter.notifyDataSetChanged();
   }
}
