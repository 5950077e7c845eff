/*
 * Draws a home-screen widget with today's date, a sync button and up to three upcoming schedule
 * events. onReceive handles the widget's own update actions and the system time broadcasts by
 * rebuilding the views for every placed instance, while other actions fall through to
 * AppWidgetProvider, which calls onUpdate. onUpdate rebuilds each instance and fills sync state
 * and events only when the login flag is set. updateSyncVisibility swaps the refresh button for a
 * syncing indicator while DownloadQueue holds tasks, updateScheduleList queries ScheduleRepository
 * to fill the rows, and createDetailIntent builds the intent that opens a tapped event. Tapping
 * refresh broadcasts to ScheduleListWidgetReceiver.
 */
package com.cybozu.kunailite.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.DownloadQueue;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.prefs.DefaultUsageLogger;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.schedule.alarm.ScheduleHelper;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;
import com.cybozu.kunailite.ui.ScheduleDetailActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleListWidget extends AppWidgetProvider {
    /**
     * Explicit intent addressed to this provider; onReceive treats its action as a full rebuild
     * that includes the event rows.
     */
    public static final Intent getUpdateIntent(final Context context) {
        final Intent intent = new Intent(context, ScheduleListWidget.class);
        intent.setAction("com.cybozu.kunailite.widget.ScheduleListWidget.action.update");

        return intent;
    }

    /**
     * This action makes onReceive redraw only the date and the sync state, through a partial
     * update that leaves the event rows as they are.
     */
    public static final Intent getSyncButtonIntent(final Context context) {
        final Intent intent = new Intent(context, ScheduleListWidget.class);

        intent.setAction("com.cybozu.kunailite.widget.ScheduleListWidget.action.update.sync.button");

        return intent;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Matching ignores case. The widget's two actions and the minute tick, time-zone change
        // and clock-set broadcasts all redraw, so the date and the "upcoming" rows follow the
        // clock.
        if (action.equalsIgnoreCase("com.cybozu.kunailite.widget.ScheduleListWidget.action.update")
                || action.equalsIgnoreCase("com.cybozu.kunailite.widget.ScheduleListWidget.action.update.sync.button")
                || action.equalsIgnoreCase("android.intent.action.TIME_TICK") || action.equalsIgnoreCase("android.intent.action.TIMEZONE_CHANGED")
                || action.equalsIgnoreCase("android.intent.action.TIME_SET")) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final ComponentName componentName = new ComponentName(context, ScheduleListWidget.class);
            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            // With no placed instances there is nothing to draw, so no views are built.
            if (appWidgetIds.length > 0) {
                final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.schedule_list_widget);
                final Calendar cal = Calendar.getInstance();
                final long now = cal.getTimeInMillis();

                // The pattern does not pad single-digit months and days and puts the short weekday
                // name in parentheses.
                views.setTextViewText(R.id.wgt_sch_lst_date, KunaiCommonUtil.formatDateMillis(now, "yyyy/M/d(E)"));
                // sync button
                views.setOnClickPendingIntent(R.id.wgt_sch_lst_refresh, PendingIntent.getBroadcast(context, 0, new Intent(context, ScheduleListWidgetReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT));
                // The refresh intent uses request code 0 with FLAG_CANCEL_CURRENT, the same as in
                // onUpdate, so each rebuild cancels the previous refresh PendingIntent and binds a
                // new one.
                this.updateSyncVisibility(views);

                // schedule content
                if (!action.equalsIgnoreCase("com.cybozu.kunailite.widget.ScheduleListWidget.action.update.sync.button")) {
                    // Unlike onUpdate, this path does not read the login flag before it fills the
                    // event rows.
                    this.updateScheduleList(context, views);
                    // A full update replaces the whole view of every instance, so the rows must be
                    // filled before this call.
                    appWidgetManager.updateAppWidget(componentName, views);
                } else {
                    // These views hold no event rows, so they are merged into what each instance
                    // shows and its rows stay.
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
                }
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Each instance gets its own RemoteViews and its own update call.
        for (int appWidgetId : appWidgetIds) {
            final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.schedule_list_widget);

            // sync button
            Intent intent = new Intent(context, ScheduleListWidgetReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            views.setOnClickPendingIntent(R.id.wgt_sch_lst_refresh, pendingIntent);

            Calendar cal = Calendar.getInstance();
            long now = cal.getTimeInMillis();

            views.setTextViewText(R.id.wgt_sch_lst_date, KunaiCommonUtil.formatDateMillis(now, "yyyy/M/d(E)"));

            // The sync state and the schedule list are shown only after login.
            final SharedPreferences pref = context.getSharedPreferences("kunai_login_info", Context.MODE_PRIVATE);
            // Login counts only when "init" is exactly 1. A missing key reads as 0, and the
            // instance then gets only the date and the refresh binding, while the layout's
            // defaults cover the rest.
            final boolean isLogin = pref.getInt("init", 0) == 1;

            if (isLogin) {
                // sync button
                this.updateSyncVisibility(views);

                // schedule content
                this.updateScheduleList(context, views);
            }

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Keeps exactly one of the two sync controls visible: while any download task is queued, the
     * refresh button is hidden and the syncing indicator is shown, and the reverse when the queue
     * is empty.
     */
    private void updateSyncVisibility(final RemoteViews views) {
        if (!DownloadQueue.getInstance().isTasksEmpty()) { // If download task remains
            views.setViewVisibility(R.id.wgt_sch_lst_refresh, View.GONE);
            views.setViewVisibility(R.id.wgt_sch_lst_syncing, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.wgt_sch_lst_syncing, View.GONE);
            views.setViewVisibility(R.id.wgt_sch_lst_refresh, View.VISIBLE);
        }
    }

    /**
     * Fills three fixed rows from list indices 0, 1 and 2 and hides every row the list cannot
     * fill. For example, a list of two events fills rows one and two and hides row three. Any
     * exception is logged and swallowed, which can leave the views only partly set.
     */
    private void updateScheduleList(final Context context, final RemoteViews views) {
        try {
            // Both values are the current time. now goes to the repository as a decimal string,
            // and toDayLong is the reference time for each row's time text.
            long now = System.currentTimeMillis();
            long toDayLong = (new Date()).getTime();
            
            final ScheduleRepository scheduleRepository = new ScheduleRepository(context);
            List<EventBean> scheduleData = null;
            boolean bSchUse = scheduleRepository.existsResource(R.string.app_schedule);
            if (bSchUse) {
                // if schedule is used obtains data.
                scheduleData = scheduleRepository.findFollowsByEvent(String.valueOf(now));
            }

            // When the schedule resource is absent, all nine row views are hidden, the "not in
            // use" message takes row one's place, and row one's tap target is replaced so it no
            // longer opens an event.
            if (!bSchUse) {
                // if schedule is not used display no data message.
                views.setViewVisibility(R.id.wgt_sch_lst_lineone_datetime, View.GONE);
                views.setViewVisibility(R.id.wgt_sch_lst_lineone_facility, View.GONE);
                views.setViewVisibility(R.id.wgt_sch_lst_lineone_note, View.GONE);
                views.setViewVisibility(R.id.wgt_sch_lst_other_messages, View.VISIBLE);

                views.setViewVisibility(R.id.wgt_sch_lst_linetwo_datetime, View.GONE);
                views.setViewVisibility(R.id.wgt_sch_lst_linetwo_facility, View.GONE);
                views.setViewVisibility(R.id.wgt_sch_lst_linetwo_note, View.GONE);

                views.setViewVisibility(R.id.wgt_sch_lst_linethree_datetime, View.GONE);
                views.setViewVisibility(R.id.wgt_sch_lst_linethree_facility, View.GONE);
                views.setViewVisibility(R.id.wgt_sch_lst_linethree_note, View.GONE);

                views.setTextViewText(R.id.wgt_sch_lst_other_messages, context.getString(R.string.wgt_schedule_list_notinuse));
                final Intent x = new Intent(); // dummy
                final PendingIntent pi = PendingIntent.getBroadcast(context, 1, x, PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.wgt_sch_lst_lineone_layout, pi);

                return;
            }

            // line one
            views.setViewVisibility(R.id.wgt_sch_lst_lineone_datetime, View.VISIBLE);
            views.setViewVisibility(R.id.wgt_sch_lst_lineone_facility, View.VISIBLE);
            views.setViewVisibility(R.id.wgt_sch_lst_lineone_note, View.VISIBLE);
            views.setViewVisibility(R.id.wgt_sch_lst_other_messages, View.GONE);
            // A null or empty result shows the "no recent" message instead of row one. Rows two
            // and three are then hidden by their own size checks.
            if (scheduleData == null || (scheduleData.size() < 1)) {
                views.setViewVisibility(R.id.wgt_sch_lst_lineone_datetime, View.GONE);
                views.setViewVisibility(R.id.wgt_sch_lst_lineone_facility, View.GONE);
                views.setViewVisibility(R.id.wgt_sch_lst_lineone_note, View.GONE);
                views.setViewVisibility(R.id.wgt_sch_lst_other_messages, View.VISIBLE);

                views.setTextViewText(R.id.wgt_sch_lst_other_messages, context.getString(R.string.wgt_schedule_list_no_recently));
            }
            else {
                EventBean bean = scheduleData.get(0);
                String displayText = ScheduleHelper.buildTimeText(bean, context, toDayLong);
                // line one
                views.setViewVisibility(R.id.wgt_sch_lst_lineone_datetime, View.VISIBLE);
                views.setViewVisibility(R.id.wgt_sch_lst_lineone_facility, View.VISIBLE);
                views.setViewVisibility(R.id.wgt_sch_lst_lineone_note, View.VISIBLE);

                views.setTextViewText(R.id.wgt_sch_lst_lineone_datetime, displayText);
                views.setTextViewText(R.id.wgt_sch_lst_lineone_facility, bean.getMemo());
                views.setTextViewText(R.id.wgt_sch_lst_lineone_note, bean.getLocationLabel());

                // Each row uses its own request code (1, 2, 3). The detail intents differ only in
                // extras, which PendingIntent matching ignores, so with a shared code
                // FLAG_CANCEL_CURRENT would make each row cancel the one drawn before it.
                final PendingIntent pi = PendingIntent.getActivity(context, 1, createDetailIntent(context, bean), PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.wgt_sch_lst_lineone_layout, pi);
            }

            // line two
            if (scheduleData == null || (scheduleData.size() < 2)) {
                views.setViewVisibility(R.id.wgt_sch_lst_linetwo_datetime, View.GONE);
                views.setViewVisibility(R.id.wgt_sch_lst_linetwo_facility, View.GONE);
                views.setViewVisibility(R.id.wgt_sch_lst_linetwo_note, View.GONE);
            }
            else {
                EventBean bean = scheduleData.get(1);
                String displayText = ScheduleHelper.buildTimeText(bean, context, toDayLong);
                // line two
                views.setViewVisibility(R.id.wgt_sch_lst_linetwo_datetime, View.VISIBLE);
                views.setViewVisibility(R.id.wgt_sch_lst_linetwo_facility, View.VISIBLE);
                views.setViewVisibility(R.id.wgt_sch_lst_linetwo_note, View.VISIBLE);

                views.setTextViewText(R.id.wgt_sch_lst_linetwo_datetime, displayText);
                views.setTextViewText(R.id.wgt_sch_lst_linetwo_facility, bean.getMemo());
                views.setTextViewText(R.id.wgt_sch_lst_linetwo_note, bean.getLocationLabel());

                final PendingIntent pi = PendingIntent.getActivity(context, 2, createDetailIntent(context, bean), PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.wgt_sch_lst_linetwo_layout, pi);
            }

            // line three
            if (scheduleData == null || (scheduleData.size() < 3)) {
                views.setViewVisibility(R.id.wgt_sch_lst_linethree_datetime, View.GONE);
                views.setViewVisibility(R.id.wgt_sch_lst_linethree_facility, View.GONE);
                views.setViewVisibility(R.id.wgt_sch_lst_linethree_note, View.GONE);
            }
            else {
                EventBean bean = scheduleData.get(2);
                String displayText = ScheduleHelper.buildTimeText(bean, context, toDayLong);
                // line three
                views.setViewVisibility(R.id.wgt_sch_lst_linethree_datetime, View.VISIBLE);
                views.setViewVisibility(R.id.wgt_sch_lst_linethree_facility, View.VISIBLE);
                views.setViewVisibility(R.id.wgt_sch_lst_linethree_note, View.VISIBLE);

                views.setTextViewText(R.id.wgt_sch_lst_linethree_datetime, displayText);
                views.setTextViewText(R.id.wgt_sch_lst_linethree_facility, bean.getMemo());
                views.setTextViewText(R.id.wgt_sch_lst_linethree_note, bean.getLocationLabel());

                final PendingIntent pi = PendingIntent.getActivity(context, 3, createDetailIntent(context, bean), PendingIntent.FLAG_CANCEL_CURRENT);
                views.setOnClickPendingIntent(R.id.wgt_sch_lst_linethree_layout, pi);
            }
        }
        catch (Exception e) {
            Logger.warning(e);
        }
    }

    /**
     * Runs while the rows are being drawn, not when one is tapped, so the usage log call and the
     * synchronous preference write happen once for every row filled on each redraw.
     */
    private Intent createDetailIntent(final Context context, final EventBean bean) {
        Intent intent;
        DefaultUsageLogger.getInstance().onTapWidgetScheduleDetailButton(context);

        final SharedPreferences pref = context.getSharedPreferences("WIDGET", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = pref.edit();
        edit.putString("WidgetScheduledetail", "");
        edit.commit();
        intent = new Intent(context, ScheduleDetailActivity.class);

        // event data for the detail screen
        final Bundle bundle = new Bundle();
        // The detail screen receives the bean's owner value under the key eventMasterId, and the
        // start and end times in epoch millis.
        bundle.putString("eventMasterId", bean.getOwner());
        bundle.putBoolean("isConfirmed", bean.isRead());
        bundle.putLong("startTime", bean.getStartTime());
        bundle.putLong("endTime", bean.getEndTime());
        intent.putExtras(bundle);

        return intent;
    }
}
