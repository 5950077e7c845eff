/*
 * Holds the name, content and date views of one follow row, so FollowAdapter can rebind a recycled
 * row without looking the views up again.
 */
package com.cybozu.kunailite.schedule.adapter;

import android.widget.TextView;

import com.cybozu.kunailite.common.ui.KunaiUrlTextView;

/**
 * スケジュールフォロー一覧表示用のViewHolder。
 */
class FollowViewHolder {

    TextView nameView;
    KunaiUrlTextView contentView;
    TextView dateView;

    private FollowViewHolder() {
    }

    FollowViewHolder(final ViewHolderMarker marker) {
    }

}
