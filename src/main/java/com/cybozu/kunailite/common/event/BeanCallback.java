/*
 * Callback interface that receives one ItemQuery through onBean.
 */
package com.cybozu.kunailite.common.event;

import com.cybozu.kunailite.common.bean.ItemQuery;

public interface BeanCallback {
    void onBean(ItemQuery bean);
}
