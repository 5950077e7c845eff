package com.cybozu.kunailite.schedule.alarm;

import androidx.core.app.h;

import com.cybozu.kunailite.schedule.bean.TimeSpanBean;

import java.util.Comparator;

/**
 * Orders by title, then by start time. Titles accepted by h.e count as equal to each other and
 * sort before all other titles.
 */
final class TitleThenTimeComparator implements Comparator {
    TitleThenTimeComparator() {
    }

    @Override
    public int compare(Object obj, Object obj2) {
        TimeSpanBean timeSpanBean = (TimeSpanBean) obj;
        TimeSpanBean timeSpanBean2 = (TimeSpanBean) obj2;
        String title = timeSpanBean.getName();
        String title2 = timeSpanBean2.getName();
        int compareTo = h.e(title) ? (h.e(title2) ? 0 : -1) : (h.e(title2) ? 1 : title.compareTo(title2));
        return compareTo == 0 ? Long.valueOf(timeSpanBean.getStart()).compareTo(Long.valueOf(timeSpanBean2.getStart())) : compareTo;
    }
}
