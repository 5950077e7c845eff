/*
 * Sorts Timestamped objects newest first. It returns 1 when the second timestamp is larger, -1
 * when it is smaller, and 0 when they are equal; for example, 5 against 9 gives 1, so 9 sorts
 * first.
 */
package com.cybozu.kunailite.common.sort;

import com.cybozu.kunailite.common.bean.Timestamped;

import java.util.Comparator;

public class ValueDescComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2)
    {
        Timestamped str1 = (Timestamped)obj1;
        Timestamped str2 = (Timestamped)obj2;

        return str2.getTimestamp() > str1.getTimestamp() ? 1
                : (str2.getTimestamp() < str1.getTimestamp() ? -1 : 0);
    }

}
