package com.cybozu.kunailite.mail.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

/**
 * Watches a recipient input. The address suggestions are closed once the input is emptied, so no
 * stale list stays open over the form.
 */
public class AddressTextWatcher implements TextWatcher {

	private final AutoCompleteTextView addressView;

	public AddressTextWatcher(AutoCompleteTextView addressView) {
		this.addressView = addressView;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// the typed address, which the form takes when the field loses focus
		addressView.setTag(s.toString());
		if (s.length() == 0 && addressView.isPopupShowing()) {
			addressView.dismissDropDown();
		}
	}
}
