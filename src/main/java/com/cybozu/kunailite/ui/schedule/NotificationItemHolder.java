/*
 * Plain field holder for the views of one notification row: icon, badge, title, subtitle and the
 * row root.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class NotificationItemHolder
{
    ImageView iconView;
    ImageView badgeView;
    TextView  titleView;
    TextView  subtitleView;
    View      rootView;
}
