/*
 * Runs the app-level sync and then refreshes schedule events and alarms. applySettings ignores its
 * three arguments. It first runs a ScheduledSync with fixed settings plus application sync. Then,
 * only when h.a with the given arguments returns 5, it cancels all schedule alarms. If the
 * schedule app is also in the module menu, it syncs events from a start date derived from the
 * sync-period setting and broadcasts to ScheduleAlarmService.
 */
package com.cybozu.kunailite.schedule.provider;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.base.sync2.ModuleMenuStore;
import com.cybozu.kunailite.base.sync2.ScheduledSync;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.schedule.ScheduleAlarmService;
import com.cybozu.kunailite.schedule.bean.GroupBean;

import lombok.SneakyThrows;

public class ScheduleSyncStarter extends ScheduleSyncer {

	public ScheduleSyncStarter(Context context) {
	    super(context);
	}

	@Override
	@SneakyThrows
	public void applySettings(boolean scheduleContent, boolean projectContent, boolean runSettingsCheck) {
		ScheduledSync initialSync = new ScheduledSync(context, false);
		initialSync.applySettings(true, false, false);
        initialSync.syncApplications();
        
        if (h.a("kunai_login_info", "init", 0, context) == 5) {
            DbRepository moduleMenuStore = new ModuleMenuStore(context);
            // Alarms are cancelled before the menu check, so when the schedule app is absent they
            // stay cancelled.
            ScheduleAlarmService.cancelAllAlarms(context);
            if (moduleMenuStore.existsResource(R.string.app_schedule)) {
                
                GroupBean groupBean = new GroupBean();
                // syncSchedulePeriod must hold an integer string, or parseInt throws
                // NumberFormatException. @SneakyThrows lets checked exceptions leave this method
                // undeclared.
                int scheduleSyncDays = Integer.parseInt((String) SettingsCache.settings
                        .get("syncSchedulePeriod"));
                String beginTime = KunaiCommonUtil.formatDaysFromToday(scheduleSyncDays);
                groupBean.setStart(beginTime);
                syncEvents(groupBean);
                
                // Ask the alarm service to set alarms
                Intent serviceIntent = new Intent(context, ScheduleAlarmService.class);
                context.sendBroadcast(serviceIntent);
            }
        }
    }
}
