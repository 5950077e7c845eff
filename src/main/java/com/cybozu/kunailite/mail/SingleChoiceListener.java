/*
 * Stores the row chosen in the search-target dialog as the fragment's targetType, shows the
 * matching targetNames entry and closes the dialog.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

/**
 * 選択された項目を設定するリスナー
 */
class SingleChoiceListener implements DialogInterface.OnClickListener {
	private final MailSearchFragment fragment;

	SingleChoiceListener(final MailSearchFragment mailSearchFragment) {
		fragment = mailSearchFragment;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		fragment.targetType = which;
		fragment.targetText.setText(fragment.targetNames[fragment.targetType]);
		dialog.dismiss();
	}
}
