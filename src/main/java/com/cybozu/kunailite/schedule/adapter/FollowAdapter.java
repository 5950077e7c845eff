/*
 * Lists the follow entries of a schedule using the view-holder pattern. A row layout is inflated
 * only when no recycled view is offered, and its three text views are cached in a FollowViewHolder
 * stored as the view's tag. Each getView call then just rebinds the EventFollowBean at that
 * position.
 */
package com.cybozu.kunailite.schedule.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.ui.KunaiUrlTextView;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.EventFollowBean;

import java.util.List;

/**
 * スケジュールのフォロー一覧表示用のAdapterです。
 */
public class FollowAdapter extends BaseAdapter {

    /**
     * Raw list of EventFollowBean objects; it may be null, which getCount and getItem treat as
     * empty.
     */
    private final List items;

    private final LayoutInflater inflater;

    /**
     * フォロー一覧用AdapterのConstructorです。
     *
     * @param activity activity
     * @param items    フォローBeanの一覧
     */
    public FollowAdapter(final Activity activity, final List items) {
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // A null or empty list yields 0, so the list view asks for no rows.
        return !KunaiCommonUtil.isCollectionEmpty(items) ? items.size() : 0;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(final int position) {
        // Returns null for a null or empty list; otherwise position must be within the list.
        return !KunaiCommonUtil.isCollectionEmpty(items) ? items.get(position) : null;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        View view = convertView;
        FollowViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.common_detail_follow_item, null);
            // The holder is built through its marker constructor with null, because that is the
            // only constructor reachable from outside its class.
            holder = new FollowViewHolder(null);
            holder.nameView = (TextView) view.findViewById(R.id.common_follow_name);
            holder.contentView = (KunaiUrlTextView) view.findViewById(R.id.common_follow_content);
            holder.dateView = (TextView) view.findViewById(R.id.common_follow_date);
            view.setTag(holder);
        } else {
            holder = (FollowViewHolder) view.getTag();
        }

        final EventFollowBean follow = (EventFollowBean) items.get(position);
        // The department fills the name field, h.g of the user id fills the content field, and h.a
        // of title2, formatted as yyyy/MM/dd HH:mm, fills the date field.
        holder.nameView.setText(follow.getDepartment());
        holder.contentView.setText(h.g(follow.getUserId()));
        holder.dateView.setText(KunaiCommonUtil.formatDateMillis(h.a(follow.getTitle2()), "yyyy/MM/dd HH:mm"));

        // Runs after setText, so it works on the text bound for this position and not on text left
        // from a recycled row.
        holder.contentView.linkifyUrlSpans();

        return view;
    }
}
