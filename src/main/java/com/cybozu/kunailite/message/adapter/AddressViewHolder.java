package com.cybozu.kunailite.message.adapter;

import android.widget.TextView;

/**
 * アドレス一覧のAdapter用のholder
 *
 */
class AddressViewHolder {

    /** アドレス */
    TextView addressText;

}
