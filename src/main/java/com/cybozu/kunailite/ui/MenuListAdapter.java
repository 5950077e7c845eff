/*
 * Binds the side menu's ModuleInfo list into RecyclerView rows that show an icon, a title, a badge
 * and a drag handle. Edit mode, switched by setEditMode, shows the handles, and each handle starts
 * a drag when touched. A row tap goes to MenuItemClickListener with the row's position. When
 * syncEnabled is false, the sync row is greyed and shows the syncing icon.
 */
package com.cybozu.kunailite.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.model.ModuleInfo;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.List;

class MenuListAdapter extends RecyclerView.Adapter {

   /**
    * Read at bind time, so a change shows only after the rows are bound again.
    */
   boolean syncEnabled = true;
   private Context context;
   public List items;
   private boolean editMode = false;
   final NoTabBarActivity activity;

   public MenuListAdapter(NoTabBarActivity activity, Context context, List items) {
      this.activity = activity;
      this.context = context;
      this.items = items;
   }

   public void setEditMode(boolean editMode) {
      this.editMode = editMode;
      // All rows are rebound, so every handle's visibility follows the new mode at once.
      this.notifyDataSetChanged();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      MenuViewHolder menuViewHolder = (MenuViewHolder)holder;
      ModuleInfo module = (ModuleInfo)items.get(position);
      if (module != null) {

         if (editMode) {
            menuViewHolder.dragHandle.setVisibility(View.VISIBLE);
         } else {
            // INVISIBLE, not GONE, keeps the handle's space, so the row layout does not shift
            // between modes.
            menuViewHolder.dragHandle.setVisibility(View.INVISIBLE);
         }

         menuViewHolder.dragHandle.setOnTouchListener(new DragTouchListener(this, menuViewHolder));
         Drawable icon = module.getMenuIcon(context);
         if (icon != null) {
            menuViewHolder.appIcon.setVisibility(View.VISIBLE);
            menuViewHolder.appIcon.setImageDrawable(icon);
         } else {
            menuViewHolder.appIcon.setVisibility(View.GONE);
         }
         menuViewHolder.titleText.setText(module.getTitle(context));
         menuViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.black));

         int badgeCount = module.getBadgeCount(context);
         // A zero count hides the badge. Any other count is formatted by formatBadgeCount.
         if (badgeCount != 0) {
            menuViewHolder.appCount.setVisibility(View.VISIBLE);
            menuViewHolder.appCount.setText(KunaiCommonUtil.formatBadgeCount(badgeCount));
         } else {
            menuViewHolder.appCount.setVisibility(View.INVISIBLE);
         }

         // Applied after the normal title colour and icon, so it overrides them for the disabled
         // sync row.
         if (module.getKey().equals("sync") && !syncEnabled) {
            menuViewHolder.titleText.setTextColor(Color.parseColor("#a3a3a3"));
            menuViewHolder.appIcon.setImageResource(R.drawable.sidemenu_syncing);
         }

         // The listener keeps this bind's position. After a drag, the full refresh in
         // DragItemCallback.clearView rebinds the rows, so each tap matches the new order.
         menuViewHolder.itemView.setOnClickListener(new MenuItemClickListener(this, position));
      }
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(context);
      View itemView = inflater.inflate(R.layout.slidingmenu_list_item, null);
      MenuViewHolder menuViewHolder = new MenuViewHolder(this, itemView);
      return menuViewHolder;
   }

   @Override
   public int getItemCount() {
      return items.size();
   }
}
