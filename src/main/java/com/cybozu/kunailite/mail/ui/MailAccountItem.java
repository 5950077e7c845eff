/*
 * A LinearLayout for a mail account row that only keeps the Context it was created with and adds
 * no behavior of its own.
 */
package com.cybozu.kunailite.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MailAccountItem extends LinearLayout {
	
	private final Context context;
	
	public MailAccountItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
}
