/*
 * Click handler for a mail row's swipe delete button. It closes the row's swipe menu at once and
 * then asks for confirmation in an alert dialog. The confirm button goes to
 * SlideDeleteClickListener and the cancel button to CancelClickListener. Both receive this
 * listener, so they reach the holder and position through it.
 */
package com.cybozu.kunailite.mail;

import android.app.AlertDialog;
import android.view.View;

import com.cybozu.kunailite.R;

class DeleteClickListener implements View.OnClickListener {
        
        final MailItemHolder holder;
        final int position;
        
        DeleteClickListener(MailItemHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            holder.swipeMenuLayout.quickClose();
            // The fake-delete message and button text are used only when the fragment is outside
            // the trash box and hasSubFolders is true; every other case gets the plain delete
            // texts.
            new AlertDialog.Builder(holder.fragment.getActivity())
            .setIcon(R.drawable.common_dialog_attention)
            .setTitle(R.string.mail_detail_delete_confirm)
            .setMessage(holder.fragment.getString(
            		(!holder.fragment.inTrashBox && holder.fragment.hasSubFolders) ? R.string.mail_detail_fake_delete_message 
            				: R.string.mail_detail_delete_message
            				))
            .setPositiveButton(holder.fragment.getString(
            		(!holder.fragment.inTrashBox && holder.fragment.hasSubFolders) ? R.string.mail_detail_fake_delete 
            				: R.string.mail_detail_delete
            				), new SlideDeleteClickListener(this))
            .setNegativeButton(holder.fragment.getString(R.string.mail_detail_cancel), new CancelClickListener(this))
            .create()
            .show();
        }
    }
