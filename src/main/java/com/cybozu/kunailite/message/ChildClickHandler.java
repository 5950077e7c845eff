/*
 * Opens the attachment tied to a tapped child row of the follow list by handing its file item to
 * the fragment's openAttachment helper.
 */
package com.cybozu.kunailite.message;

import android.view.View;
import android.widget.ExpandableListView;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.ExternalFileItem;

class ChildClickHandler implements ExpandableListView.OnChildClickListener {
  final MessageFollowFragment outer;

  ChildClickHandler(MessageFollowFragment messageFollowFragment) {
    outer = messageFollowFragment;
  }

  @Override
  public boolean onChildClick(ExpandableListView parent, final View view, int groupPosition,
                              int childPosition, long id) {
    // Only rows that carry an ExternalFileItem under tag_first are handled; for other rows false
    // is returned so the list applies its normal child-click handling, while true marks the click
    // as consumed.
    Object tag = view.getTag(R.id.tag_first);
    if (tag == null) {
      return false;
    }

    ExternalFileItem filter = (ExternalFileItem) tag;
    MessageFollowFragment.openAttachment(outer, filter);

    return true;
  }
}
