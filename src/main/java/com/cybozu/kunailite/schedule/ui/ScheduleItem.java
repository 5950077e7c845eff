/*
 * Renders one schedule event as a list row. bind calls the overridable bindLayout to inflate the
 * row, using a separate layout for unread events, and caches every child view in fields. It then
 * adds the row and either hides the event area for a null or id-less event, or fills in time,
 * title, facilities, status icons and click handling. setHeaderText and setNotifiedTime use fields
 * that only bind fills, so they must be called after bind. loadLogo is the hook subclasses
 * override to choose the fallback image.
 */
package com.cybozu.kunailite.schedule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.EventImageInfo;
import com.cybozu.kunailite.common.util.ImageUrlUtils;
import com.cybozu.kunailite.common.util.StringUtils;
import com.cybozu.kunailite.common.util.ViewUtils;
import com.cybozu.kunailite.image.ImageLoader;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.schedule.util.EventTextFormatter;

public class ScheduleItem
					extends LinearLayout
{
	
	/**
	 * Protected so that subclass overrides of bindLayout can inflate with it.
	 */
	protected final Context context;
	
	
	private TextView timeView;
	private TextView notifiedTimeView;
	private TextView menuView;
	private TextView facilityView;
	private TextView followNumView;
	
	private ImageView privateIcon;
	private ImageView readIcon;
	private ImageView followIcon;
	private ImageView acrossIcon;
	private ImageView conflictIcon;
	private ImageView favoriteIcon;
	private ImageView syncErrorIcon;
	/**
	 * Protected so that subclass overrides of loadLogo can load into it.
	 */
	protected ImageView logoView;
	
	private RelativeLayout syncLayout;
	
	/**
	 * Assigned by bindLayout, and bind reads its children right afterwards, so every override of
	 * bindLayout must set it.
	 */
	protected View itemView;
	
	private LinearLayout headerLayout;
	private TextView headerText;
	
	
	
	
	public ScheduleItem(Context context)
	{
		this(context, null);
	}
	
	public ScheduleItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		this.context = context;
	}
	
	/**
	 * Inflates the read layout first and replaces it with the newly layout only when the event
	 * exists and is unread, so a null event gets the read layout.
	 */
	protected void bindLayout(EventBean info)
	{
		LayoutInflater inflater = LayoutInflater.from(this.context);
		this.itemView = inflater.inflate(R.layout.schedule_schedule_list_item_daily, null);
		if (info != null && !info.isRead()) {
			this.itemView = inflater.inflate(R.layout.schedule_schedule_list_item_daily_newly, null);
		}
	}
	
	public final void bind(EventBean eventInfo, OnClickListener onClickListener)
	{
		
		bindLayout(eventInfo);
		this.timeView = (TextView)this.itemView.findViewById(R.id.sc_list_item_time);
		this.notifiedTimeView = (TextView)this.itemView.findViewById(R.id.sc_list_item_notified_time);
		this.menuView = (TextView)this.itemView.findViewById(R.id.sc_list_item_menu);
		this.facilityView = (TextView)this.itemView.findViewById(R.id.sc_list_item_facility);
		this.followNumView = (TextView)this.itemView.findViewById(R.id.sc_list_item_follow_num);
		this.logoView = (ImageView)this.itemView.findViewById(R.id.sc_list_item_logo);
		this.privateIcon = (ImageView)this.itemView.findViewById(R.id.sc_list_item_isprivate);
		this.readIcon = (ImageView)this.itemView.findViewById(R.id.sc_list_item_isread);
		this.followIcon = (ImageView)this.itemView.findViewById(R.id.sc_list_item_hasfollow);
		this.acrossIcon = (ImageView)this.itemView.findViewById(R.id.sc_list_item_across);
		this.conflictIcon = (ImageView)this.itemView.findViewById(R.id.sc_list_item_isconfilict);
		this.favoriteIcon = (ImageView)this.itemView.findViewById(R.id.sc_list_item_isfavorite);
		this.syncErrorIcon = (ImageView)this.itemView.findViewById(R.id.sc_list_item_synexception);
		this.syncLayout = (RelativeLayout)this.itemView.findViewById(R.id.sc_list_item_sync_layout);
		this.headerLayout = (LinearLayout)this.itemView.findViewById(R.id.common_list_item_header);
		this.headerText = (TextView)this.itemView.findViewById(R.id.common_list_item_header_text);
		
		
		
		// The row is added before the empty check, so even a missing event leaves a child view
		// whose header and notified-time views can still be used.
		addView(this.itemView);
		
		RelativeLayout scheduleItemLayout = (RelativeLayout)this.itemView.findViewById(R.id.sc_lay_sche_daily);
		// Everything below this point assumes eventInfo is non-null with a non-empty id.
		if (eventInfo == null || StringUtils.isEmpty(eventInfo.getId())) {
			scheduleItemLayout.setVisibility(GONE);
			
			return;
		}
		
		scheduleItemLayout.setVisibility(VISIBLE);
		
		
		// Hidden by default, and only setNotifiedTime makes it visible again.
		this.notifiedTimeView.setVisibility(GONE);
		
		
		
		EventBean eventBean = eventInfo;
		ImageView imagListSyncError = this.syncErrorIcon;
		String imageUrl = "";
		EventImageInfo imageInfo = eventBean.getImageInfo();
		// Becomes true only when the image info exists and carries a non-null URL. In that case
		// the sync status is bound with the resolved URL and the error icon is shown; otherwise
		// the icon is hidden.
		boolean logoExist = false;
		if (imageInfo != null) {
			imageUrl = imageInfo.getImageUrl();
			if (imageUrl != null) {
				
				ViewUtils.bindSyncStatus(this.syncLayout, imagListSyncError, ImageUrlUtils.resolve(imageUrl));
				logoExist = true;
			}
		}
		ViewUtils.setVisible(imagListSyncError, logoExist);
		
		
		TextView schDailyTime = this.timeView;
		schDailyTime.setText(EventTextFormatter.formatTime(eventInfo, this.context, 0L));
		// Event type "4" gets the banner text colour, and the same type also gets the term icon
		// further down.
		if (eventInfo.getEventType().equals("4")) {
			schDailyTime.setTextColor(getResources().getColor(R.color.schedule_baner_text));
		} else {
			schDailyTime.setTextColor(getResources().getColor(R.color.schedule_text));
		}
		this.menuView.setText(eventInfo.getMenu());
		
		
		TextView facilityText = this.facilityView;
		StringBuffer sb = new StringBuffer();
		// For example, a count of 3 shows the facility name followed by the other-facilities
		// string formatted with 2; a count of 1 shows only the name; a count of 0 or less leaves
		// the text empty.
		if (eventInfo.getFacilityCount() > 1) {
			sb.append(eventInfo.getFacilityName());
			sb.append(String.format(this.context.getString(R.string.sc_schedule_facility_other), eventInfo.getFacilityCount() - 1));
		} else if (eventInfo.getFacilityCount() > 0) {
			sb.append(eventInfo.getFacilityName());
		}
		String facilityTextStr = sb.toString();
		facilityText.setText((StringUtils.isEmpty(facilityTextStr)) ? "" : facilityTextStr);
		
		
		ImageView isConflict = this.conflictIcon;
		if (eventInfo.isConflicted()) {
			isConflict.setImageResource(R.drawable.schedule_status_attention);
		}
		
		
		TextView followTextView = this.followNumView;
		ImageView icon = this.followIcon;
		icon.setImageResource(eventInfo.getFollowIcon(1));
		if (eventInfo.getFollowCount() > 0) {
			followTextView.setText(ViewUtils.formatCount(eventInfo.getFollowCount()));
		} else {
			followTextView.setText("");
		}
		
		
		// The follow icon gets the click handler unless a logo exists and there are zero follows.
		// A logo with 0 follows leaves it unclickable, while no logo with 0 follows, or any follow
		// count above 0, makes it clickable.
		if (!(logoExist && eventInfo.getFollowCount() == 0)) {
			
			icon.setTag(eventInfo);
			icon.setOnClickListener(onClickListener);
		}
		
		
		
		// Goes through the overridable loadLogo, so each subclass decides which placeholder
		// drawable the logo uses.
		loadLogo("");
		
		
		ImageView readMark = this.readIcon;
		if (!eventInfo.isRead()) {
			
			readMark.setImageResource(R.drawable.common_newly);
		}
		
		ImageView privateMark = this.privateIcon;
		// Public types "2" and "3" both show the lock icon.
		if (eventInfo.getPublicType().equals("2") ||
			 eventInfo.getPublicType().equals("3")) {
			
			privateMark.setImageResource(R.drawable.schedule_status_lock);
		}
		
		ImageView extraday = this.acrossIcon;
		if (eventInfo.getEventType().equals("4")) {
			
			extraday.setImageResource(R.drawable.schedule_term);
		}
		
		// backImage is the same view as acrossIcon, so for a favourite the across icon's alpha is
		// set to 190 out of 255.
		ImageView backImage = this.acrossIcon;
		ImageView iStar = this.favoriteIcon;
		if (eventInfo.isFavorite()) {
			
			iStar.setVisibility(View.VISIBLE);
			iStar.setImageResource(R.drawable.common_status_star);
			backImage.setAlpha(190);
		} else {
			
			iStar.setVisibility(View.INVISIBLE);
		}
		
		if (!eventInfo.isRead()) {
			
			this.itemView.setBackgroundResource(R.drawable.common_list_cell_newly);
		}
		
		
		// The event is stored as the tag on both the event area and the item, so the shared
		// listener can recover it from either view.
		scheduleItemLayout.setTag(eventInfo);
		scheduleItemLayout.setOnClickListener(onClickListener);
		scheduleItemLayout.setOnTouchListener(null);
		
		setTag(eventInfo);
		setOnClickListener(onClickListener);
	}
	
	
	
	
	/**
	 * A null or empty text leaves the header as it was, so this never hides a header that is
	 * already shown.
	 */
	public final void setHeaderText(String headerTexts)
	{
		if (!StringUtils.isEmpty(headerTexts)) {
			
			this.headerLayout.setVisibility(View.VISIBLE);
			this.headerText.setText(headerTexts);
		}
	}
	
	
	
	
	public final void setNotifiedTime(String text)
	{
		this.notifiedTimeView.setVisibility(View.VISIBLE);
		this.notifiedTimeView.setText(text);
	}
	
	
	
	
	/**
	 * The image loads into logoView, with R.drawable.schedule as the default drawable.
	 */
	public void loadLogo(String url)
	{
		
		ImageLoader.load(this.logoView, url, R.drawable.schedule);
	}
}
