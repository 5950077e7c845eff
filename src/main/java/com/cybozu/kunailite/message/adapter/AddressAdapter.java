/*
 * Backs a list view of addresses, where the row count and items come straight from the given list
 * and each row is one text view filled from the element at that position. Rows are inflated once,
 * with a bold or plain layout chosen by the constructor flag. Each row's text view is cached in an
 * AddressViewHolder stored as the view's tag, so recycled rows skip the lookup.
 */
package com.cybozu.kunailite.message.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.MessageHeader;

import java.util.List;

/**
 * アドレス一覧のListViewのAdapter
 *
 */
public class AddressAdapter extends BaseAdapter {

    /** アドレス情報 */
    private final List addresses;

    /** LayoutInflater */
    private final LayoutInflater inflater;

    /** 太字の場合:true */
    private final boolean bold;

    /**
     * コンストラクタ
     * @param activity アクティビティ
     * @param addresses アドレス情報
     * @param bold 太字の場合:true
     */
    public AddressAdapter(Activity activity, List addresses, boolean bold) {
        super();
        this.addresses = addresses;
        this.inflater = LayoutInflater.from(activity);
        this.bold = bold;
    }

    @Override
    public int getCount() {
        // An empty list, as judged by KunaiCommonUtil.isCollectionEmpty, reports zero rows, and
        // getItem below returns null for it.
        return KunaiCommonUtil.isCollectionEmpty(addresses) ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return KunaiCommonUtil.isCollectionEmpty(addresses) ? null : addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder;

        if (convertView == null) {
            // The layout is chosen only when a row is first inflated; since bold is final, every
            // recycled row already has the matching layout.
            if (bold) {
                convertView = inflater.inflate(R.layout.message_detail_address_item_bold, null);
            } else {
                convertView = inflater.inflate(R.layout.message_detail_address_item, null);
            }

            holder = new AddressViewHolder();
            holder.addressText = (TextView) convertView
                    .findViewById(R.id.ms_detail_address_item);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }

        // アドレス表示名を取得(要素の型によって取得元が異なる)
        Object addressTarget = this.addresses.get(position);
        String addressText = "";
        // Elements of any other type leave the row text empty.
        if (addressTarget instanceof MessageHeader) {
            addressText = ((MessageHeader) addressTarget).getName();
        } else if (addressTarget instanceof CheckBoxBean) {
            addressText = ((CheckBoxBean) addressTarget).getValue();
        }

        // アドレスを画面に表示
        holder.addressText.setText(addressText);

        return convertView;
    }
}
