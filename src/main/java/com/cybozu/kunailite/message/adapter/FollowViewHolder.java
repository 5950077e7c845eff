package com.cybozu.kunailite.message.adapter;

import android.widget.TextView;

import com.cybozu.kunailite.common.ui.KunaiUrlTextView;

/**
 * フォロー一覧のAdapter用のholder
 *
 */
class FollowViewHolder {

    /** 名前 */
    TextView nameText;
    /** 内容 */
    KunaiUrlTextView contentText;
    /** 日付 */
    TextView dateText;

}
