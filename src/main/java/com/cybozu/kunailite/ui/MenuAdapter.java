/*
 * Feeds the mobile-mode activity's overflow menu list. Each entry in the activity's menuItems is
 * an Integer string resource id shown as a row label. Rows are recycled through a MenuItemHolder
 * kept in the view tag, and the back and forward entries are enabled only when the web view can go
 * that way.
 */
package com.cybozu.kunailite.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybozu.kunailite.R;

class MenuAdapter extends BaseAdapter {
   final MobileModeActivity activity;

   MenuAdapter(MobileModeActivity activity, ConnectionTypeClickListener connectionTypeClickListener) {
      this.activity = activity;
   }

   @Override
   public int getCount() {
      return this.activity.menuItems.size();
   }

   @Override
   public Object getItem(int position) {
      return this.activity.menuItems.get(position);
   }

   @Override
   public long getItemId(int position) {
      // The position doubles as the item id, so ids follow the list order.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;
      MenuItemHolder holder;
      // A new row is inflated only when no recycled view is offered. Otherwise the holder saved in
      // its tag is reused.
      if (v == null) {
         v = this.activity.getLayoutInflater().inflate(R.layout.mobile_mode_menu_item, parent, false);
         holder = new MenuItemHolder(this, null);
         holder.label = (TextView)v.findViewById(R.id.overflow_menu_txt);
         v.setTag(holder);
      } else {
         holder = (MenuItemHolder)v.getTag();
      }

      final int item = ((Integer)this.activity.menuItems.get(position)).intValue();
      holder.label.setText(item);

      boolean menuEnabled = true;
      if (item == R.string.back) {
         menuEnabled = this.activity.webView.canGoBack();
      } else if (item == R.string.browser_forward) {
         menuEnabled = this.activity.webView.canGoForward();
      }
      holder.label.setEnabled(menuEnabled);
      holder.label.setClickable(!menuEnabled);

      return v;
   }
}
