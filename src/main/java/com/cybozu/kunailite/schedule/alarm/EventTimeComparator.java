/*
 * Orders EventBean objects by start time and breaks ties by end time, so among equal starts the
 * earlier end comes first. Arguments of any other type throw ClassCastException.
 */
package com.cybozu.kunailite.schedule.alarm;

import com.cybozu.kunailite.schedule.bean.EventBean;

import java.util.Comparator;

final class EventTimeComparator implements Comparator {
    EventTimeComparator() {
    }

    @Override
    public int compare(Object obj, Object obj2) {
        EventBean eventBean = (EventBean) obj;
        EventBean eventBean2 = (EventBean) obj2;
        int compareTo = Long.valueOf(eventBean.getStartTime()).compareTo(Long.valueOf(eventBean2.getStartTime()));
        return compareTo == 0 ? Long.valueOf(eventBean.getEndTime()).compareTo(Long.valueOf(eventBean2.getEndTime())) : compareTo;
    }
}
