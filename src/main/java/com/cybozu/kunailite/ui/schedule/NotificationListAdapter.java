/*
 * Backs an expandable notification list. Each group is an EntryList with a header name, and its
 * entries are NotificationQuery items wrapping a MailRecord. getChildType sorts each entry into
 * one of six row types, and getChildView inflates the matching layout once per recycled view and
 * binds it through a ListItemViewHolder. getGroupView shows a disabled header. The group list
 * comes from setGroups, and until then, or while it is empty, every count is zero.
 */
package com.cybozu.kunailite.ui.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.EntryList;
import com.cybozu.kunailite.common.bean.MailRecord;
import com.cybozu.kunailite.common.bean.NotificationQuery;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.launcher.AppTypeMatcher;

import java.util.LinkedList;

class NotificationListAdapter extends BaseExpandableListAdapter {

    final NotificationListFragment owner;
    private LinkedList groups;

    public NotificationListAdapter(NotificationListFragment fragment) {
        owner = fragment;
    }

    public void setGroups(LinkedList groups) {
        this.groups = groups;
    }

    @Override
    public NotificationQuery getChild(int groupPosition, int childPosition) {
        if (KunaiCommonUtil.isCollectionEmpty(groups) == false) {
            EntryList group = (EntryList) groups.get(groupPosition);
            if (KunaiCommonUtil.isCollectionEmpty(group.getEntries()) == false) {
                return (NotificationQuery) group.getEntries().get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * These are the row type values. 3 (workflow) and 5 (deleted entry) are used as bare numbers,
     * for six types in all, 0 to 5.
     */
    private static final int SC_TYPE = 0;
    private static final int MS_TYPE = 1;
    private static final int MAIL_TYPE = 2;

    private static final int Mobile_TYPE = 4;

    @Override
    public int getChildTypeCount() {
        return 6;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The checks run in order and the first match wins, so a getCc() value of "2" always gives
        // 5, whatever the app. Message and mail entries get their own types only in a group whose
        // count is not 1. With a count of 1, a message entry skips MS_TYPE and goes on to the
        // later checks, ending at Mobile_TYPE if neither the workflow nor the mail matcher accepts
        // its id.
        NotificationQuery query = getChild(groupPosition, childPosition);
        if (query != null) {
            MailRecord mr = query.getItem();
            String type = mr.getCc();
            boolean b = getGroup(groupPosition).getCount() != 1;
            String id = mr.getDate();
            if ("2".equals(type)) return 5;
            else if (AppTypeMatcher.isScheduleApp(id)) {
                return SC_TYPE;
            } else if (AppTypeMatcher.isMessageApp(id) && b == true) {
                return MS_TYPE;
            } else if (AppTypeMatcher.isWorkflowApp(id)) {
                return 3;
            } else if (AppTypeMatcher.isMailApp(id) && b == true) {
                return MAIL_TYPE;
            } else {
                return Mobile_TYPE;
            }
        }
        // A missing entry is treated as a mail row.
        return MAIL_TYPE;
    }

    @Override
    public View getChildView(
            int groupPosition,
            int childPosition,
            boolean isLastChild,
            View convertView,
            ViewGroup parent) {
        // Each value getChildType can return has a layout below, so convertView is set before the
        // holder is built; the holder is stored on the view under a resource id tag key.
        int type = getChildType(groupPosition, childPosition);
        if (convertView == null) {
            if (type == SC_TYPE) {
                convertView = owner.getLayoutInflater().inflate(R.layout.noti_sc_item, parent, false);
            } else if (MS_TYPE == type) {
                convertView = owner.getLayoutInflater().inflate(R.layout.noti_ms_item, parent, false);
            } else if (MAIL_TYPE == type) {
                convertView = owner.getLayoutInflater().inflate(R.layout.noti_mail_item, parent, false);
            } else if (5 == type) {
                convertView = owner.getLayoutInflater().inflate(R.layout.noti_delete_item, parent, false);
            } else if (3 == type) {
                convertView = owner.getLayoutInflater().inflate(R.layout.noti_wf_item, parent, false);
            } else if (Mobile_TYPE == type) {
                convertView = owner.getLayoutInflater().inflate(R.layout.noti_mobile_item, parent, false);
            }
            ListItemViewHolder holder = new ListItemViewHolder(owner);
            holder.findViews(convertView);
            convertView.setTag(R.layout.common_list_item_header, holder);
        }
        ListItemViewHolder holder =
                (ListItemViewHolder) convertView.getTag(R.layout.common_list_item_header);
        // The second argument tells whether the group count differs from 1, the same test
        // getChildType uses for message and mail rows.
        holder.bind(getChild(groupPosition, childPosition),
                getGroup(groupPosition).getCount() != 1);

        // The last entry of each group except the final group gets common_list_cell, and all other
        // entries get common_list_cell_newly. For example, with three groups of two, child 1 of
        // groups 0 and 1 gets the first and child 1 of group 2 the second.
        if (childPosition == getChildrenCount(groupPosition) - 1
                && groupPosition < getGroupCount() - 1) {
            holder.setBackgroundRes(R.drawable.common_list_cell);
        } else {
            holder.setBackgroundRes(R.drawable.common_list_cell_newly);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (KunaiCommonUtil.isCollectionEmpty(groups) == false) {
            EntryList group = (EntryList) groups.get(groupPosition);
            if (KunaiCommonUtil.isCollectionEmpty(group.getEntries()) == false) {
                return group.getEntries().size();
            }
        }
        return 0;
    }

    @Override
    public EntryList getGroup(int groupPosition) {
        if (KunaiCommonUtil.isCollectionEmpty(groups) == false) {
            return (EntryList) groups.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        if (KunaiCommonUtil.isCollectionEmpty(groups) == false) {
            return groups.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View conv, ViewGroup parent) {
        if (conv == null) {
            conv = owner.getLayoutInflater().inflate(R.layout.common_list_item_header, parent, false);
            HeaderHolder holder = new HeaderHolder(owner);
            holder.bindView(conv);
            conv.setTag(R.layout.common_list_item_header, holder);
        }
        HeaderHolder holder =
                (HeaderHolder) conv.getTag(R.layout.common_list_item_header);
        holder.setHeaderText(getGroup(groupPosition).getName().toString());
        conv.setVisibility(View.VISIBLE);
        conv.setEnabled(false);
        return conv;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
