/*
 * Shows a list of group names, one user_info_groups_item row per element, each filled from the
 * position's element as a CharSequence.
 */
package com.cybozu.kunailite.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybozu.kunailite.R;

import java.util.ArrayList;

/*
 * 用户信息组列表
 */
public class GroupListAdapter extends BaseAdapter
{

    private Context context;

    /**
     * Stays null until setGroups is called.
     */
    private ArrayList groups;

    public GroupListAdapter(Context context)
    {
        super();
        this.context = context;
    }

    /**
     * Returns this so it can be chained after the constructor. It must be called before the list
     * queries the adapter, because getCount dereferences groups.
     */
    public GroupListAdapter setGroups(ArrayList groups)
    {

        this.groups = groups;
        return this;

    }

    public int getCount()
    {
        return groups.size();
    }

    public Object getItem(int position)
    {
        return groups.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * A new row is inflated each time and the element is cast to CharSequence, so the list must
     * hold only text values.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {

        LayoutInflater inflater = LayoutInflater.from(context);
        convertView = inflater.inflate(R.layout.user_info_groups_item, null);

        TextView text = ((TextView)convertView.findViewById(R.id.user_info_group_name));
        
        text.setText((CharSequence)groups.get(position));

        return convertView;
    }

}
