/*
 * Feeds the follow list with one group per comment wrapper. Under each group it shows one child
 * per attached file, plus a closing footer row. Groups and children each have two view types. Type
 * 1 marks comments whose creator's user id matches the user id read from SettingsCache, and it
 * selects the own-balloon layout, the own footer background and the selected file style. Group
 * views expand themselves as they are drawn, so every comment that is shown lists its files.
 */
package com.cybozu.kunailite.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.AttachmentViewHolder;
import com.cybozu.kunailite.common.bean.ExternalFileItem;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.message.bean.MessageSummaryWrapper;

import java.util.List;

class FollowListAdapter extends BaseExpandableListAdapter {
  final MessageFollowFragment fragment;

  public FollowListAdapter(MessageFollowFragment fragment, List items) {
    this.fragment = fragment;
    this.items = items;

    // Read once at construction into a final field, so later changes in the cache are not seen by
    // this adapter.
    userId = (String)SettingsCache.settings.get("userId");
  }

  private List items;

  private final String userId;

  /**
   * Only swaps the list reference; no change notification is sent from here.
   */
  public void setItems(List newItems) {
    items = newItems;
  }

  @Override
  public int getChildType(int groupPosition, int childPosition) {
    // The last child of each group is the footer row.
    if (childPosition == this.getChildrenCount(groupPosition) - 1) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                           View convertView, ViewGroup parent) {
    // Child rows split on position: the last one gets the footer layout, and the rest get a file
    // row built through AttachmentViewHolder.
    int itemType = this.getChildType(groupPosition, childPosition);
    int groupType = this.getGroupType(groupPosition);
    if (itemType == 1) {
      // Android hands back recycled views of the same child type, so a footer convertView is
      // reused only as a footer.
      if (convertView == null) {
        convertView =
          fragment.getLayoutInflater().inflate(R.layout.ms_follow_file_item_footer, parent, false);
      }
      // The footer background follows the group's owner: type 0 for other users' comments, type 1
      // for the user's own.
      if (groupType == 0) {
        convertView.setBackgroundResource(R.drawable.common_follow_footer);
      } else if (1 == groupType) {
        convertView.setBackgroundResource(R.drawable.common_ownfollow_footer);
      }
    } else {
      final AttachmentViewHolder holder;

      if (convertView == null) {
        holder = new AttachmentViewHolder();
        convertView = fragment.getLayoutInflater().inflate(R.layout.ms_follow_file_item, parent, false);
        holder.bindViews(convertView);
        convertView.setTag(holder);
      } else {
        holder = (AttachmentViewHolder)convertView.getTag();
      }
      // Own comments render their file rows in the selected style.
      holder.setSelected(1 == groupType);
      holder.setImageLoader(fragment.attachments);
      // getChild returns the file at this index; the footer index never reaches this branch.
      holder.render(fragment.getActivity(), this.getChild(groupPosition, childPosition));
    }
    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // Example: a comment with 3 files yields 4 children, indexes 0 to 2 for the files and 3 for
    // the footer; a comment without files still yields the footer alone, so the count is never
    // below 1.
    if (!KunaiCommonUtil.isCollectionEmpty(items)) {
      MessageSummaryWrapper follow = (MessageSummaryWrapper)items.get(groupPosition);
      if (!KunaiCommonUtil.isCollectionEmpty(follow.getFiles())) {
        return follow.getFiles().size() + 1;
      }

    }
    return 1;
  }

  @Override
  public int getGroupCount() {
    if (!KunaiCommonUtil.isCollectionEmpty(items)) {
      return items.size();
    }
    return 0;
  }

  @Override
  public int getGroupType(int groupPosition) {
    MessageSummaryWrapper wrapper = this.getGroup(groupPosition);

    // With an empty list getGroup returns null and the group falls to type 0.
    if ((wrapper != null) && userId.equals(wrapper.getFollow().getCreator().getUserId())) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                           ViewGroup parent) {
    int groupType = this.getGroupType(groupPosition);
    FollowViewHolder holder;
    // The layout is chosen only when inflating; a recycled view already has the layout of its type
    // because getGroupType splits owners into two types.
    if (convertView == null) {
      holder = new FollowViewHolder(fragment, null);
      if (groupType == 0) {
        convertView = fragment.getLayoutInflater().inflate(R.layout.message_follow_balloon_item, parent, false);
      } else if (1 == groupType) {
        convertView = fragment.getLayoutInflater().inflate(R.layout.message_follow_my_balloon_item, parent, false);
      }
      holder.bindViews(convertView);
      convertView.setTag(holder);
    }
    // The holder is always read back from the tag, which covers fresh and recycled views alike.
    holder = (FollowViewHolder)convertView.getTag();
    MessageSummaryWrapper summaryWrapper = this.getGroup(groupPosition);
    holder.bind(summaryWrapper, 1 == groupType);

    // Each group is expanded whenever it is drawn.
    fragment.followList.expandGroup(groupPosition);

    return convertView;
  }

  @Override
  public ExternalFileItem getChild(int groupPosition, int childPosition) {
    // The footer index has no file behind it, so null is returned, as it is for a group with no
    // files.
    if (childPosition == getChildrenCount(groupPosition) - 1) {
      return null;
    }
    if (!KunaiCommonUtil.isCollectionEmpty(items)) {
      MessageSummaryWrapper follow = (MessageSummaryWrapper)items.get(groupPosition);
      if (!KunaiCommonUtil.isCollectionEmpty(follow.getFiles())) {
        return (ExternalFileItem)follow.getFiles().get(childPosition);
      }
    }
    return null;
  }

  @Override
  public MessageSummaryWrapper getGroup(int groupPosition) {
    if (!KunaiCommonUtil.isCollectionEmpty(items)) {
      return (MessageSummaryWrapper)items.get(groupPosition);
    }
    return null;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public int getChildTypeCount() {
    // Two child types: 0 for file rows and 1 for the footer.
    return 2;
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public int getGroupTypeCount() {
    // Two group types: 0 for other users' comments and 1 for the user's own.
    return 2;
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
