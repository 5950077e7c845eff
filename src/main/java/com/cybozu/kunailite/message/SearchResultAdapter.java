/*
 * Adapts a list of MessageDetailData to rows of the search result list, reusing a
 * MessageItemHolder stored on each row. getView inflates a row and binds its holder only when no
 * recycled view is given; every call then binds the message at the given position.
 */
package com.cybozu.kunailite.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.MessageDetailData;

import java.util.List;

class SearchResultAdapter extends BaseAdapter {

    final MessageSearchResultFragment owner;

    /**
     * Keeps the reference passed in, so later changes made through the owner's list show here
     * after notifyDataSetChanged.
     */
    private final List items;

    /**
     * コンストラクタです
     * 
     * @param messages メッセージリスト
     */
    public SearchResultAdapter(MessageSearchResultFragment f, final List messages) {
        super();
        owner = f;
        items = messages;
    }

    @Override
    public int getCount() {
        // A null or empty list reports 0 rows.
        if (!KunaiCommonUtil.isCollectionEmpty(items)) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (!KunaiCommonUtil.isCollectionEmpty(items)) {
            // The position is not range-checked here; it relies on getCount.
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;

        // The holder is stored under the layout id as tag key, which leaves the plain tag free for
        // other use.
        if (convertView == null) {
            row = owner.getLayoutInflater().inflate(R.layout.message_search_item, parent, false);
            MessageItemHolder holder = new MessageItemHolder(owner);
            holder.bindViews(row);
            row.setTag(R.layout.message_search_item, holder);
        }
        // A recycled view must have come from this adapter, so its tag holds a MessageItemHolder.
        MessageItemHolder holder = (MessageItemHolder) (convertView != null ? convertView.getTag(R.layout.message_search_item) : row.getTag(R.layout.message_search_item));
        holder.bindMessage((MessageDetailData) items.get(position));
        return convertView != null ? convertView : row;
    }

}
