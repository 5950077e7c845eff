/*
 * Adapts a list of ListItemData to a ListView whose rows use one of three layouts, chosen by the
 * type of bean each item wraps: event, comment or mail message. setItems swaps in the backing
 * list. getView inflates the matching layout only when no recycled view is given and attaches a
 * ListItemViewHolder2 to it under a tag key. It then rebinds that holder to the item at the
 * requested position on every call.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.Timestamped;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.mail.model.MailMessage;
import com.cybozu.kunailite.message.bean.CommentItem;
import com.cybozu.kunailite.schedule.bean.EventBean;

import java.util.List;

class NotificationListAdapter2 extends BaseAdapter
{
    private List                         items;
    final FavoriteListFragment  fragment;

    NotificationListAdapter2(FavoriteListFragment fragment, SortToggleClickListener2 sortToggle)
    {
        super();
        this.fragment = fragment;
    }

    public void setItems(List items)
    {
        this.items = items;
    }

    @Override
    public int getCount()
    {
        // A null or empty list reports zero rows, so the adapter is usable before setItems is
        // first called.
        return KunaiCommonUtil.isCollectionEmpty(items) ? 0 : items.size();
    }

    @Override
    public int getViewTypeCount()
    {
        // This count must match the distinct values getItemViewType returns (0 to 2), so recycled
        // views only come back for rows of the same layout.
        return 3;
    }

    @Override
    public int getItemViewType(int position)
    {
        ListItemData item = getItem(position);
        Timestamped bean = item.getInfo();

        if (bean instanceof EventBean)
        {
            return 0;
        }
        else if (bean instanceof CommentItem)
        {
            return 1;
        }
        else if (bean instanceof MailMessage)
        {
            return 2;
        }
        else
        {
            // Beans of any other type fall back to type 0 and get the schedule row layout.
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rootView = convertView;
        int itemType = getItemViewType(position);

        if (rootView == null)
        {
            if (itemType == 0)
            {
                rootView = fragment.getLayoutInflater().inflate(R.layout.noti_sc_item, parent, false);

            }
            else if (1 == itemType)
            {
                rootView = fragment.getLayoutInflater().inflate(R.layout.noti_ms_item, parent, false);

            }
            else if (2 == itemType)
            {
                rootView = fragment.getLayoutInflater().inflate(R.layout.noti_mail_item, parent, false);
            }

            ListItemViewHolder2 holder = new ListItemViewHolder2(fragment);

            holder.bindViews(rootView);
            // The holder is stored under a resource id key rather than the plain tag; the lookup
            // below uses the same key.
            rootView.setTag(R.layout.common_list_item_header, holder);
        }

        // Recycled views reach this line with the holder already attached, because the framework
        // only passes a convertView of the same view type.
        ListItemViewHolder2 holder = (ListItemViewHolder2) rootView.getTag(R.layout.common_list_item_header);

        holder.bind((ListItemData) items.get(position));

        return rootView;
    }

    @Override
    public ListItemData getItem(int position)
    {
        return KunaiCommonUtil.isCollectionEmpty(items) ? null : (ListItemData) items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
}
