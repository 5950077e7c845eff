/*
 * When its dialog button is pressed, shows a short proxy-message toast. The context and text come
 * from the fragment held by the owning SaveAsyncTask.
 */
package com.cybozu.kunailite.ui.schedule;

import android.content.DialogInterface;
import android.widget.Toast;

import com.cybozu.kunailite.R;

/**
 * Displays a toast message.
 */
class ProxyToastClickListener implements DialogInterface.OnClickListener {

    final SaveAsyncTask owner;

    ProxyToastClickListener(SaveAsyncTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is not dismissed from here.
        Toast.makeText(this.owner.owner.getActivity(), this.owner.owner.getString(R.string.wf_proxy_toast), Toast.LENGTH_SHORT).show();
    }

}
