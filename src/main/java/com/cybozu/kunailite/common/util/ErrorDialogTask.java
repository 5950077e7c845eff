/*
 * Runnable that builds and shows an error alert with an attention icon, a fixed title, the stored
 * message and an OK button.
 */
package com.cybozu.kunailite.common.util;

import android.app.AlertDialog;
import android.content.Context;

import com.cybozu.kunailite.R;

public class ErrorDialogTask implements Runnable {

    protected volatile Context context;
    protected volatile String message;

    public ErrorDialogTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    /**
     * Showing a dialog needs the UI thread and a context that can host a window, such as an
     * Activity.
     */
    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.common_dialog_attention);
        builder.setTitle(R.string.browser_raise_error);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DismissClickListener(this));
        builder.create().show();
    }
}
