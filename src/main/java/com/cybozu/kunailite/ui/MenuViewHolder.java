/*
 * Looks up the four views of a side-menu row once, at creation, so MenuListAdapter can bind each
 * ModuleInfo without searching the view tree again. The adapter argument is not kept.
 */
package com.cybozu.kunailite.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybozu.kunailite.R;

class MenuViewHolder extends RecyclerView.ViewHolder {
   ImageView dragHandle;
   TextView titleText;
   ImageView appIcon;
   TextView appCount;

   public MenuViewHolder(MenuListAdapter menuListAdapter, View itemView) {
      super(itemView);
      dragHandle = (ImageView)itemView.findViewById(R.id.drag_handle);
      titleText = (TextView)itemView.findViewById(R.id.text);
      appIcon = (ImageView)itemView.findViewById(R.id.app_icon);
      appCount = (TextView)itemView.findViewById(R.id.app_num);
   }
}
