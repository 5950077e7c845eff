/*
 * Handles the OK and Cancel buttons of the mail list's search-target dialog: OK passes the checked
 * list row to the list fragment's startSearch, and Cancel just closes the dialog.
 */
package com.cybozu.kunailite.mail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.cybozu.kunailite.prefs.MailListUsageLogger;

class MailSearchDialogListener implements DialogInterface.OnClickListener {
	private final SearchClickListener searchListener;

	MailSearchDialogListener(final SearchClickListener menuItemClickListener) {
		searchListener = menuItemClickListener;
	}

	@Override
	public void onClick(final DialogInterface di, final int positon) {

		// ログ記録
		final Context context = searchListener.fragment.getActivity();
		// Recorded for every button press, Cancel included, before the button is examined.
		MailListUsageLogger.getInstance().record("MailListSearch", "", context);

		if (DialogInterface.BUTTON_POSITIVE == positon) {
			ListView listView = ((AlertDialog) di).getListView();
			// The dialog is built with row 0 preselected, so this is normally the row the user
			// last tapped.
			int selectedPos = listView.getCheckedItemPosition();
			searchListener.fragment.startSearch(selectedPos);
			di.dismiss();
		} else if (DialogInterface.BUTTON_NEGATIVE == positon) {
			di.dismiss();
		}
	}
}
