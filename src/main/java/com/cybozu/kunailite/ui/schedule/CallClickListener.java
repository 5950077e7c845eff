/*
 * Click handler for a phone number shown in UserInfoFragment: unless h.e returns true for the text
 * of the given view, it asks for confirmation with the call_phone prompt and hands the answer to
 * CallDialogListener, which reads the number back through this object.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.TextView;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

class CallClickListener implements View.OnClickListener {
    final UserInfoFragment owner;
    final TextView textView;

    CallClickListener(UserInfoFragment owner, TextView textView) {
        this.owner = owner;
        this.textView = textView;
    }

    @Override
    public void onClick(final View view) {
        if (!h.e((String) this.textView.getText())) {
            KunaiCommonUtil.showYesNoDialog(
                this.owner.getActivity(),
                this.owner.getString(R.string.call_phone),
                new CallDialogListener(this));
        }
    }
}
