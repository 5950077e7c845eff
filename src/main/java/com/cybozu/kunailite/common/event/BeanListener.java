/*
 * Event listener that is handed an ItemQuery through onBean when notified.
 */
package com.cybozu.kunailite.common.event;

import com.cybozu.kunailite.common.bean.ItemQuery;

import java.util.EventListener;

public interface BeanListener extends java.util.EventListener {
    void onBean(ItemQuery itemQuery);
}
