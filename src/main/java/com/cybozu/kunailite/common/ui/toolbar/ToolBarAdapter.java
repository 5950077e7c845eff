/*
 * Backs the tool bar grid with a list of ToolBarEntry, building a fresh frame with an icon, plus a
 * badge when there is a count, for every cell. The entry's own enabled flag decides both whether
 * the list lets the cell be tapped and how the icon is drawn.
 */
package com.cybozu.kunailite.common.ui.toolbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows tool bar entries as icon cells, with the unread count over the icon when there is one.
 */
public class ToolBarAdapter extends BaseAdapter {

	private final Activity activity;
	private final List entries;

	public ToolBarAdapter(Activity activity, List entries) {
		this.activity = activity;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// A disabled entry is also not clickable in the AdapterView, besides being drawn faded.
		return ((ToolBarEntry) entries.get(position)).isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ToolBarEntry entry = (ToolBarEntry) entries.get(position);
		// convertView is never reused; each call builds a new cell, so no icon or badge carries
		// over from another entry.
		FrameLayout cell = new FrameLayout(activity);
		ImageView icon = new ImageView(activity);
		// An icon address takes precedence over a resource. With neither, as for the empty cell
		// from the no-argument ToolBarEntry constructor, the image stays empty.
		if (entry.getIconUrl() != null) {
			entry.loadIconInto(icon);
		} else if (entry.getImageRes() != 0) {
			icon.setImageResource(entry.getImageRes());
		}
		icon.setEnabled(entry.isEnabled());
		// Disabled icons are drawn at 40 percent opacity.
		icon.setAlpha(entry.isEnabled() ? 1f : 0.4f);
		cell.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The badge appears only for a positive count, e.g. 3 shows "3" at the top right, while 0
		// or below shows nothing.
		if (entry.getCount() > 0) {
			TextView badge = new TextView(activity);
			badge.setText(String.valueOf(entry.getCount()));
			cell.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
		return cell;
	}
}
