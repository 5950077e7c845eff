/*
 * Points the common BaseService at the base_services endpoint and serves as the parent class for
 * the base-service callers. Each constructor sets serviceName after super, so this value replaces
 * whatever the parent set.
 */
package com.cybozu.kunailite.base.services;

import android.content.Context;

import com.cybozu.kunailite.common.bean.ScheduleItem;

public class BaseService extends com.cybozu.kunailite.common.network.service.BaseService {

    public BaseService(Context context) {
        super(context, "BaseService");
        this.serviceName = "base_services";
    }

    /**
     * Passes the ScheduleItem's getters by position, so their order must match the parent
     * constructor's parameter order.
     */
    public BaseService(ScheduleItem item, Context context) {
        super(
                item.getPath(),
                item.getOwnerName(),
                item.getRepeatCount(),
                item.getColor(),
                item.getSchemaVersion(),
                item.getPriority(),
                item.getSubject(),
                item.getLocation(),
                item.getNotes(),
                item.getSummary(),
                item.getParentId(),
                context);
        this.serviceName = "base_services";
    }
}
