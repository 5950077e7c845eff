/*
 * Click handler for a mail detail's reply action. It records a usage entry, then offers reply
 * choices in an alert dialog. The chosen index goes to ReplyOptionsListener, and cancel goes to
 * DismissDialogListener.
 */
package com.cybozu.kunailite.mail;

import android.app.AlertDialog;
import android.view.View;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.prefs.MailDetailUsageLogger;

class ReplyClickListener implements View.OnClickListener {
		
		final MailDetailFragment fragment;

		ReplyClickListener(MailDetailFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(final View v) {
			
			MailDetailUsageLogger.getInstance().record(
					"MailDetailSend",
					"", 
					this.fragment.getActivity()
					);
			
			String[] items;
			// Reply all is listed only when to and cc hold more than one entry together. One to
			// plus one cc gives three items; a single to gives just Reply and Forward.
			if(this.fragment.toList.size() + this.fragment.ccList.size() > 1)
				items = new String[]{fragment.getString(R.string.mail_detail_reply), fragment.getString(R.string.mail_detail_reply_all), fragment.getString(R.string.mail_detail_forward)};
			else
				items = new String[]{fragment.getString(R.string.mail_detail_reply), fragment.getString(R.string.mail_detail_forward)};
			new AlertDialog.Builder(this.fragment.getActivity())
			.setIcon(R.drawable.mail_tool_popup_reply)
			.setTitle(R.string.mail_detail_reply)
			.setItems(items, new ReplyOptionsListener(this))
			.setNegativeButton(R.string.cancel, new DismissDialogListener(this))
			.create()
			.show();
		}
	}
