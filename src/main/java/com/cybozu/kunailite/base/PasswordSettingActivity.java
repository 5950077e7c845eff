/*
 * Opens a password entry dialog chosen by the int extra dialog. The value 0, which is also the
 * default when the extra is absent, uses the change title and message; 1 uses the error title and
 * message; any other value shows nothing and sets no content view. The dialog from
 * buildYesNoDialog gets the inflated password field as its view, a PasswordSettingDialogListener
 * holding that field, and a PasswordSettingKeyListener.
 */
package com.cybozu.kunailite.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;

/**
 * Activity to manage password. If something wrong, then a
 * dialog will be popped up, figuring out the error.
 */
public class PasswordSettingActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int type = getIntent().getIntExtra("dialog", 0);
        switch (type) {
            case 0:
                // fall through
            case 1:
                final LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View textEntryView = factory.inflate(R.layout.base_bs_password_setting, null);
                final EditText editText = (EditText) textEntryView.findViewById(R.id.password_setting);
                editText.setVisibility(View.VISIBLE);
                editText.findFocus();

                final AlertDialog dialog = KunaiCommonUtil.buildYesNoDialog(this,
                        getString(type == 0 ?
                                R.string.pw_change_title : R.string.pw_error_title),
                        getString(type == 0 ?
                                R.string.pw_change_msg : R.string.pw_error_msg),
                        new PasswordSettingDialogListener(this, editText));
                // setView runs after the dialog is built and before show, so the password field
                // appears inside it.
                dialog.setView(textEntryView);
                dialog.setOnKeyListener(new PasswordSettingKeyListener(this));
                dialog.show();
                // The keyboard is requested three ways once the dialog shows: the window's
                // soft-input state is set to visible, showSoftInput is called on the field, and
                // toggleSoftInput is called.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            // Any other type value leaves the activity with no dialog and no layout.
            default:
                break;
        }
    }
}
