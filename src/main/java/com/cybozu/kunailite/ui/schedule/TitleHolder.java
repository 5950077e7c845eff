/*
 * View holder with one title TextView that is set by its users; the listener given to the
 * constructor is not kept.
 */
package com.cybozu.kunailite.ui.schedule;

import android.widget.TextView;

class TitleHolder  {
	
	private TitleHolder() {}
	
	TitleHolder(ItemClickListener listener) {
		
	}
	
    TextView titleView;
}
