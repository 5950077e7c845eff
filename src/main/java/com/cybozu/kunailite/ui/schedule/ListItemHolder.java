/*
 * Plain holder with no methods, keeping package-visible references to one list row's root, icon,
 * title, subtitle and status views.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ListItemHolder {
    /**
     * ビュー
     */
    View rootView;

    /**
     * アイコンView
     */
    ImageView iconView;

    /**
     * タイトルView
     */
    TextView titleView;

    /**
     * 説明View
     */
    TextView subtitleView;

    /**
     * ステータスView
     */
    ImageView statusView;
}
