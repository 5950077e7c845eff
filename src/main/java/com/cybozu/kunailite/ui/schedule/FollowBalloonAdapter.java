/*
 * Adapts a list of EventFollowBean follow entries for a list view. It inflates one balloon layout
 * for the host's own follows and another for everyone else's. Each row keeps a FollowItemHolder as
 * its tag, created once when the row is inflated and rebound on every getView call.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.EventFollowBean;

import java.util.List;

class FollowBalloonAdapter extends BaseAdapter{

    private List items;
    ScheduleFollowFragment host;
    public FollowBalloonAdapter(ScheduleFollowFragment fragment,List items){
        host = fragment;
        this.items = items;
    }

    public void setItems(List items){
        this.items = items;
    }
    public int getCount() {
        return KunaiCommonUtil.isCollectionEmpty(items) ? 0 : items.size();
    }
    @Override
    public int getViewTypeCount() {
        // The two types match getItemViewType's 0 and 1, so the list recycles an own-follow row
        // only for another own-follow row and never mixes layouts.
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        boolean isMyFollow = ScheduleFollowFragment.isOwnFollow(host,getItem(position));
        return isMyFollow == true ? 1:0;
    }
    public View getView(int position, View convertView, ViewGroup arg2) {
        boolean isMyFollow = ScheduleFollowFragment.isOwnFollow(host,getItem(position));
        if (convertView == null) {
            FollowItemHolder holder = new FollowItemHolder(host, null);
            if(isMyFollow == false){
                convertView = host.getLayoutInflater().inflate(R.layout.schedule_follow_balloon_item, arg2, false);
            }
            else if(isMyFollow == true){
                convertView = host.getLayoutInflater().inflate(R.layout.schedule_follow_my_balloon_item, arg2, false);
            }
            holder.bindViews(convertView);
            convertView.setTag(holder);
        }
        FollowItemHolder holder = (FollowItemHolder)convertView.getTag();
        // Rebinding runs for recycled rows too, so the holder must overwrite every field it shows.
        holder.bind(getItem(position),isMyFollow == true);
        return convertView;
    }

    @Override
    public EventFollowBean getItem(int position) {
        // Returns null for an empty or null list; getCount is then 0, so getView is not asked for
        // such a position.
        return KunaiCommonUtil.isCollectionEmpty(items) ? null : (EventFollowBean)items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
