/*
 * Orders comment wrappers by their creator date, in a direction read from the fragment's
 * sortDescending flag at each comparison.
 */
package com.cybozu.kunailite.message;

import com.cybozu.kunailite.message.bean.MessageSummaryWrapper;

import java.util.Comparator;

public class MessageTimeComparator implements Comparator {
  final MessageFollowFragment fragment;

  public MessageTimeComparator(MessageFollowFragment followFragment) {
    fragment = followFragment;
  }

  @Override
  public int compare(Object lhs, Object rhs) {
    MessageSummaryWrapper prevWrapper = (MessageSummaryWrapper)lhs;
    MessageSummaryWrapper targetWrapper = (MessageSummaryWrapper)rhs;

    long prev = prevWrapper.getFollow().getCreator().getDate();
    long target = targetWrapper.getFollow().getCreator().getDate();

    // Example with dates 100 and 200: with the flag set, compare returns -1 and puts 100 first;
    // with it clear, it returns 1 and puts 200 first. Equal dates give 0 either way.
    if (fragment.sortDescending) {
      return (prev < target) ? -1 : ((prev == target) ? 0 : 1);
    } else {
      return (target < prev) ? -1 : ((prev == target) ? 0 : 1);
    }

  }
}
