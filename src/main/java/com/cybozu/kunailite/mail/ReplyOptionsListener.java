/*
 * Maps the index picked in the reply dialog to a compose mode and opens the editor for the shown
 * mail, then dismisses the dialog.
 */
package com.cybozu.kunailite.mail;

import android.content.DialogInterface;

import com.cybozu.kunailite.mail.type.ComposeMode;

class ReplyOptionsListener implements DialogInterface.OnClickListener {
		
		final ReplyClickListener outer;

		ReplyOptionsListener(ReplyClickListener outer) {
			this.outer = outer;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			switch (which) {
			case 0:
				outer.fragment.openMailEditor(ComposeMode.REPLY, outer.fragment.mailId);
				break;
			// Index 1 is Reply all in the three-item list but Forward in the two-item list. The
			// same recipient count test as ReplyClickListener chooses between them, so the two
			// tests must stay alike.
			case 1:
				int receiverNum = outer.fragment.toList.size() + outer.fragment.ccList.size();
				if (receiverNum > 1) {
					outer.fragment.openMailEditor(ComposeMode.REPLYALL, outer.fragment.mailId);
				}
				else {
					outer.fragment.openMailEditor(ComposeMode.FORWARD, outer.fragment.mailId);
				}
				break;
			case 2:
				outer.fragment.openMailEditor(ComposeMode.FORWARD, outer.fragment.mailId);
				break;
			}
			dialog.dismiss();
		}
	}
