/*
 * A compact variant of the schedule row. It keeps all of ScheduleItem's binding and only swaps in
 * the small-icon layouts, for both read and unread events, and a different fallback logo drawable.
 */
package com.cybozu.kunailite.schedule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.image.ImageLoader;
import com.cybozu.kunailite.schedule.bean.EventBean;

public class ScheduleListItem
							extends ScheduleItem
{
	
	
	public ScheduleListItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	
	
	/**
	 * Makes the same read or unread choice as the base class, only with the small-icon layout ids,
	 * and it still assigns itemView as bind requires.
	 */
	@Override
	protected final void bindLayout(EventBean info)
	{
		LayoutInflater inflater = LayoutInflater.from(this.context);
		this.itemView = inflater.inflate(R.layout.schedule_schedule_list_item_daily_small_icon, null);
		if (info != null && !info.isRead()) {
			this.itemView = inflater.inflate(R.layout.schedule_schedule_list_item_daily_small_icon_newly, null);
		}
	}
	
	@Override
	public final void loadLogo(String url)
	{
		
		ImageLoader.load(this.logoView, url, R.drawable.schedule_list);
	}
}
