/*
 * Orders CheckBoxBean items by their keys read as integers, in ascending order. For example, keys
 * "2" and "10" give -8, so "2" sorts first, unlike string order. If either key fails to parse, the
 * pair compares as equal.
 */
package com.cybozu.kunailite.schedule.bean;

import com.cybozu.kunailite.common.bean.CheckBoxBean;

import java.util.Comparator;

/**
 * チェックボックスリストをキーの数値順に並べ替えるためのコンパレータ。
 */
class CheckBoxOrderComparator implements Comparator {

    CheckBoxOrderComparator(final ScheduleTargetBuilder builder, final SortMarker marker) {
    }

    @Override
    public int compare(final Object left, final Object right) {
        final CheckBoxBean leftCheck = (CheckBoxBean) left;
        final CheckBoxBean rightCheck = (CheckBoxBean) right;

        final int order;
        try {
            order = Integer.parseInt(leftCheck.getKey()) - Integer.parseInt(rightCheck.getKey());
        } catch (Exception e) {
            return 0;
        }
        return order;
    }
}
