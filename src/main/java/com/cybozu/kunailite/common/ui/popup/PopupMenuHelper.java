/*
 * Each helper owns at most one popup. show closes any previous one and builds a vertical list in
 * which every row is tagged with its entry, and onClick reads the entry back from the tapped row's
 * tag.
 */
package com.cybozu.kunailite.common.ui.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybozu.kunailite.ui.toolbar.MenuEntry;

/**
 * Shows a list of menu entries in a popup just above a bar; a tapped entry runs its click
 * listener and closes the popup.
 */
public class PopupMenuHelper implements View.OnClickListener {

	private final Activity activity;
	private PopupWindow popup;
	private MenuEntry[] items;

	public PopupMenuHelper(Activity activity) {
		this.activity = activity;
	}

	public void show(View anchor, MenuEntry[] items) {
		// Dismissing first keeps a single popup per helper, and items is replaced so getItems
		// returns the list now on screen.
		dismiss();
		this.items = items;
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(0xFFFFFFFF);
		for (MenuEntry item : items) {
			TextView row = new TextView(activity);
			row.setPadding(24, 16, 24, 16);
			// A title string wins over a label resource. A row with neither has no text but still
			// shows its icon.
			if (item.getTitle() != null) {
				row.setText(item.getTitle());
			} else if (item.getTextRes() != 0) {
				row.setText(item.getTextRes());
			}
			// An image resource of 0 leaves the row without a left icon.
			row.setCompoundDrawablesWithIntrinsicBounds(item.getImageRes(), 0, 0, 0);
			row.setTag(item);
			row.setOnClickListener(this);
			list.addView(row);
		}
		popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// With bottom gravity, a y offset of the anchor's height lifts the popup's lower edge
		// above a bar of that height at the bottom of the window.
		popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.RIGHT, 0, anchor.getHeight());
	}

	public boolean isShowing() {
		return popup != null && popup.isShowing();
	}

	public MenuEntry[] getItems() {
		return items;
	}

	@Override
	public void onClick(View view) {
		MenuEntry item = (MenuEntry) view.getTag();
		// The popup is closed before the listener runs, so a listener that calls show again is not
		// undone by this dismissal.
		dismiss();
		if (item.getClickListener() != null) {
			item.getClickListener().onClick(view);
		}
	}

	private void dismiss() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
	}
}
