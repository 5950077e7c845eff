/*
 * Backs a tab menu grid with a list of TabMenuItem, and each position's id is its index.
 */
package com.cybozu.kunailite.common.ui.tabmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the items of a tab menu as cells with the icon above the label.
 */
public class TabMenuAdapter extends BaseAdapter {

	private final Context context;
	private final List items;

	public TabMenuAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TabMenuItem item = (TabMenuItem) items.get(position);
		// A recycled view is reused only when it is a TextView. Gravity, text and top drawable are
		// set on every call, so nothing from its previous item survives.
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		cell.setGravity(Gravity.CENTER);
		// The label is a string resource id, so each item needs a valid one. The icon sits above
		// it, and an id of 0 leaves no icon.
		cell.setText(item.getTextRes());
		cell.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
		return cell;
	}
}
