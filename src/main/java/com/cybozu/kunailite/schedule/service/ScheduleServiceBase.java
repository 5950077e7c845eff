/*
 * Base for schedule calls: passes "ScheduleService" to BaseService and sets serviceName to
 * "schedule_services".
 */
package com.cybozu.kunailite.schedule.service;

import android.content.Context;

import com.cybozu.kunailite.common.network.service.BaseService;

public class ScheduleServiceBase extends BaseService {

  public ScheduleServiceBase(Context context) {
    super(context, "ScheduleService");
    serviceName = "schedule_services";
  }

}
