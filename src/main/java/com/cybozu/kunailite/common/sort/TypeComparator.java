/*
 * Sorts NotificationQuery objects by their item's messageId string in descending order, because q2
 * is compared to q1. Both arguments must be NotificationQuery.
 */
package com.cybozu.kunailite.common.sort;

import com.cybozu.kunailite.common.bean.NotificationQuery;

import java.util.Comparator;

public class TypeComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2)
    {
        NotificationQuery q1 = (NotificationQuery)obj1;
        NotificationQuery q2 = (NotificationQuery)obj2;

        return q2.getItem().getMessageId().compareTo(q1.getItem().getMessageId());
    }
}
