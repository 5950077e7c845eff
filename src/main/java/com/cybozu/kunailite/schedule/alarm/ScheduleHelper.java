/*
 * Static helpers that prepare schedule data and bind it to Android views. distributeMembers sorts
 * an event's participants into lists by code and, for owner type "3", builds the facility time
 * spans to display. markOverlapping flags timed events whose intervals collide. buildTimeText
 * resolves a zone for each end of an event through getTimeZoneId and formats the range relative to
 * the viewed day; bindTimeText puts that text into a TextView. No state is kept here, but
 * containsCurrentUser and getSyncEndMillis read SettingsCache.settings.
 */
package com.cybozu.kunailite.schedule.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.EventBean;
import com.cybozu.kunailite.schedule.bean.EventsMemberBean;
import com.cybozu.kunailite.schedule.bean.ScheduleInfoBean;
import com.cybozu.kunailite.schedule.bean.TimeSpanBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScheduleHelper {
    /**
     * 参加者 を分けます。
     * Distribute members
     * @param bean スケジュール情報
     */
    public static void distributeMembers(ScheduleInfoBean bean) {
        List<EventsMemberBean> allMemberList = bean.getMembers();
        // Nothing on the bean changes when it has no members, so any user, group, facility and
        // display lists it already holds stay as they were.
        if (!KunaiCommonUtil.isCollectionEmpty(allMemberList)) {
            // 施設次のデータを分けます
            // Set up facility information.
            boolean shouldUseFacility =
                    (null != bean.getOwner() && "3".equals(bean.getOwner().getEventType()));
            List<EventsMemberBean> usersMemberList =
                    new ArrayList<EventsMemberBean>();
            List<EventsMemberBean> facilitiesMemberList =
                    new ArrayList<EventsMemberBean>();
            List<EventsMemberBean> proxyMemberList =
                    new ArrayList<EventsMemberBean>();
            // Members go by their getMobile code: "1" into users, "3" into facilities and "2" into
            // the groups list. A member with any other code is left out of all three lists, and
            // every member needs a non-null code or the equals call throws.
            for (EventsMemberBean cEM : allMemberList) {
                if (cEM.getMobile().equals("1")) {
                    usersMemberList.add(cEM);
                } else if (cEM.getMobile().equals("3")) {
                    facilitiesMemberList.add(cEM);
                } else if (cEM.getMobile().equals("2")) {
                    proxyMemberList.add(cEM);
                }
            }
            // The three new lists replace whatever the bean held before, even when one of them is
            // empty.
            bean.setUsers(usersMemberList);
            bean.setGroups(proxyMemberList);
            bean.setFacilities(facilitiesMemberList);
            List<TimeSpanBean> lstSpan = bean.getTimeSpans();
            // 表示顺
            // Set up the display order.
            if (shouldUseFacility && !KunaiCommonUtil
                    .isCollectionEmpty(lstSpan)) {
                // Copying through a HashSet drops spans that TimeSpanBean equality treats as
                // duplicates and loses their order, which the sort by TitleThenTimeComparator then
                // sets again.
                Set<TimeSpanBean> set = new HashSet<TimeSpanBean>(lstSpan);
                List<TimeSpanBean> lstSpanAnyMember = new ArrayList<TimeSpanBean>(set);
                Collections.sort(lstSpanAnyMember,new TitleThenTimeComparator());
                for (TimeSpanBean tspanbean:lstSpanAnyMember) {
                    String userId = tspanbean.getFacilityId();
                    // When h.e holds for a span's facility id, the whole sorted list replaces the
                    // display list.
                    if(h.e(userId)) {
                        bean.getDisplayTimeSpans().clear();
                        bean.getDisplayTimeSpans().addAll(lstSpanAnyMember);
                    } else {
                        // Otherwise the span is renamed after each facility member whose
                        // department, not member id, equals the facility id, and is appended to
                        // the end of the display list. A span that matches no member is not added.
                        for (EventsMemberBean em:facilitiesMemberList) {
                            if (userId.equals(em.getDepartment())) {
                                tspanbean.setName(em.getName());
                                bean.getDisplayTimeSpans().add(
                                        bean.getDisplayTimeSpans().size(), tspanbean);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * 重なっているイベントを見つける
     * 見つかった場合、リストのなかに重なっているイベントのis_overlapping をtrueに変更
     * Find out all the overlapping events.
     * Modify the is_overlapping to true if overlapping found.
     */
    public static void markOverlapping(List<EventBean> events){
        int i=0;
        // Only events that are not excluded, not already flagged, not all-day and have a getUrl
        // code of "1", "2" or "3" are checked. An event that is already flagged is skipped as the
        // outer event, but it can still be found as another event's partner.
        for (EventBean event : events) {
            // 終日イベントは対象外
            if (!event.isExcludedFromOverlap() && !event.isOverlapping()
                    && (event.getUrl().equals("3") || event.getUrl().equals("1") || event.getUrl()
                    .equals("2"))
                    && !event.isAllDay()) {
                int j = 0;
                // Each candidate is compared against the whole list, earlier entries included.
                // Pairs with equal event ids are never compared, so an event never overlaps
                // itself.
                for (EventBean eventB : events) {
                    // Three cases count as overlap. The first is a strict intersection:
                    // 10:00–11:00 and 11:00–12:00 only touch and are not flagged, while
                    // 10:00–11:00 and 10:30–11:30 are. The second is a zero-length event at the
                    // other's start, so 10:00–10:00 and 10:00–11:00 are flagged. The third is a
                    // zero-length eventB at event's start when event ends later.
                    if (!eventB.isExcludedFromOverlap()
                            && (eventB.getUrl().equals("3")
                            || eventB.getUrl().equals("1")
                            || eventB.getUrl().equals("2"))
                            && !eventB.isAllDay()
                            && !event.getEventId().equals(eventB.getEventId())
                            && ((event.getStartTime() < eventB.getEndTime()
                                    && event.getEndTime() > eventB
                                    .getStartTime())
                                    || (event
                                    .getEndTime() == event.getStartTime()
                                    && eventB.getStartTime() == event
                                    .getStartTime())
                                    || (eventB
                                    .getEndTime() == eventB.getStartTime()
                                    && eventB.getStartTime() == event
                                    .getStartTime() && event
                                    .getEndTime() > eventB.getEndTime()))) {
                        events.get(i).setOverlapping(true);
                        events.get(j).setOverlapping(true);
                        // Both events are flagged at the first partner found and the scan stops.
                        // Other partners of the outer event are flagged only when they are visited
                        // as the outer event themselves.
                        break;
                    }
                    j++;
                }
            }
            i++;
        }
    }
    /**
     * 手配予定をソートする
     * @param eventList ソートしたい予定のリスト
     */
    public static void sortEvents(final List<EventBean> eventList) {
        if (!KunaiCommonUtil.isCollectionEmpty(eventList)) {
            // The list is sorted in place with EventTimeComparator, so every holder of the same
            // list sees the new order. Lists that isCollectionEmpty reports as empty are left
            // alone.
            Collections.sort(eventList, new EventTimeComparator());
        }
    }
    /**
     * 時間のテキストを作成する
     * @param bean 手配予定
     * @param context コンテキスト
     * @return 作成した時間テキスト。例：10:00 - 11:00[ ]12/12 10:00 - 12/13 11:00
     */
    public static String buildTimeText(
            EventBean bean,
            Context context,
            /*今見ている日付を表す long 型値*/
            long targetDateMillis) {
        // The start zone comes from getSourceId and the end zone from getTag, which falls back to
        // the start zone when h.e holds for the tag. Both then pass through getTimeZoneId, which
        // uses them only for banner ("4") or all-day events.
        String eventTzId = bean.getSourceId();
        String endEventTzId = h.e(bean.getTag()) ? eventTzId : bean.getTag();
        String startTzId = getTimeZoneId(
                eventTzId,
                bean.getUrl(),
                bean.isAllDay());
        String endTzId = getTimeZoneId(
                endEventTzId,
                bean.getUrl(),
                bean.isAllDay());
        long startTimeMillis = bean.getStartTime();
        long endTimeMillis = bean.getEndTime();
        // An end at exactly 00:00:00 in the end zone is moved back one second, so 10:00 until
        // midnight becomes 23:59:59 of the same day and shows as 23:59. Zero-length events are
        // left alone, and every later branch formats the adjusted end.
        if(startTimeMillis != endTimeMillis){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(KunaiCommonUtil.getTimeZoneByName(endTzId));
            calendar.setTimeInMillis(endTimeMillis);
            if((calendar.get(Calendar.HOUR_OF_DAY) == 0)
                    && (calendar.get(Calendar.MINUTE) == 0)
                    && (calendar.get(Calendar.SECOND) == 0) ){
                calendar.add(Calendar.SECOND, -1);
                endTimeMillis = calendar.getTimeInMillis();
            }
        }
        // Each end shows only HH:mm when it falls on the same yyyy-MM-dd as targetDateMillis in
        // that end's zone, and MM/dd HH:mm otherwise. An event from 10:00 on the viewed day to
        // 11:00 the next day gives "10:00 - " followed by the next day's MM/dd and 11:00.
        String startFormat = "MM/dd HH:mm";
        if(KunaiCommonUtil.formatMillisWithZone(
                startTzId,
                startTimeMillis,
                "yyyy-MM-dd").equals(KunaiCommonUtil.formatMillisWithZone(
                startTzId,
                targetDateMillis,
                "yyyy-MM-dd"))){
            startFormat = "HH:mm";
        }
        String endFormat = "MM/dd HH:mm";
        if(KunaiCommonUtil.formatMillisWithZone(
                endTzId,
                endTimeMillis,
                "yyyy-MM-dd").equals(KunaiCommonUtil.formatMillisWithZone(
                endTzId,
                targetDateMillis,
                "yyyy-MM-dd"))){
            endFormat = "HH:mm";
        }
        String strTime = KunaiCommonUtil.formatMillisWithZone(
                startTzId,
                startTimeMillis,
                startFormat
        ) + " - " + KunaiCommonUtil.formatMillisWithZone(
                endTzId,
                endTimeMillis,
                endFormat);
        // All-day events show the sc_all_day label instead. It is prefixed with "MM/dd - MM/dd"
        // when the start and end dates differ, or with the start's MM/dd when that single date is
        // not the viewed date. That last test formats targetDateMillis with formatDateMillis
        // rather than in the event's zone.
        if (bean.isAllDay()) {
            strTime = context.getString(
                    R.string.sc_all_day);
            if(!KunaiCommonUtil.formatMillisWithZone(
                    startTzId,
                    startTimeMillis,
                    "yyyy-MM-dd").equals(
                    KunaiCommonUtil.formatMillisWithZone(endTzId,endTimeMillis,"yyyy-MM-dd"))){
                strTime = KunaiCommonUtil.formatMillisWithZone(
                        startTzId,
                        startTimeMillis,
                        "MM/dd") + " - " + KunaiCommonUtil.formatMillisWithZone(
                        endTzId,
                        endTimeMillis,
                        "MM/dd") + strTime;
            }else{
                if(!KunaiCommonUtil.formatMillisWithZone(
                        startTzId,
                        startTimeMillis,
                        "yyyy-MM-dd").equals(
                        KunaiCommonUtil.formatDateMillis(targetDateMillis,"yyyy-MM-dd"))){
                    strTime = KunaiCommonUtil.formatMillisWithZone(
                            startTzId,
                            startTimeMillis,
                            "MM/dd")  + strTime;
                }
            }
        }
        // Later branches overwrite earlier results. A deletable event shows only its start, and a
        // "4" event shows only a date range whatever its other flags are.
        if (bean.isDeletable()) {
            strTime = KunaiCommonUtil.formatMillisWithZone(
                    startTzId,
                    startTimeMillis,
                    startFormat
            );
        }
        // バナーのイベントの場合
        if (bean.getUrl().equals("4")) {
            strTime = KunaiCommonUtil.formatMillisWithZone(
                    startTzId,
                    startTimeMillis,
                    "MM/dd") + " - " + KunaiCommonUtil.formatMillisWithZone(
                    endTzId,
                    endTimeMillis,
                    "MM/dd");
        }
        return strTime;
    }
    /**
     * イベントのタイムゾーンを判定します。
     * @param timeZone 既定のタイムゾーン
     * @param eventType イベントタイプ
     * @param allDayFlag 終日イベントの場合は "1"
     * @return タイムゾーンID
     */
    public static String resolveTimeZone(
            String timeZone,
            String eventType,
            String allDayFlag) {
        // Type "3", or type "1" without the all-day flag "1", gives UTC. Any other event keeps the
        // zone passed in, unless h.a() is false, in which case "Asia/Tokyo" is returned. eventType
        // must be non-null, and allDayFlag must be non-null when eventType is "1".
        if ((eventType.equals("1") && !allDayFlag.equals("1")) || eventType.equals("3")) {
            timeZone = "UTC";
        } else if (!h.a()) {
            timeZone = "Asia/Tokyo";
        }
        return timeZone;
    }
    /**
     * イベントのタイムゾーンIDを判定する
     * @param eventTz イベントのタイムゾーン
     * @param eventType イベントタイプ
     * @param allDayFlag 終日イベントの場合は true
     * @return タイムゾーンID
     */
    public static String getTimeZoneId(
            String eventTz,
            String eventType,
            boolean allDayFlag) {
        // Timed events other than banners always get the zone from KunaiCommonUtil.getTimeZoneId
        // and ignore eventTz. Banner ("4") and all-day events get "Asia/Tokyo" when h.a() is
        // false, and otherwise the ID of the zone getTimeZoneByName returns for eventTz.
        String timeZoneId = KunaiCommonUtil.getTimeZoneId();
        if ("4".equals(eventType) || allDayFlag) {
            if (!h.a()) {
                timeZoneId = "Asia/Tokyo";
            } else {
                timeZoneId = KunaiCommonUtil.getTimeZoneByName(
                        eventTz).getID();
            }
        }
        return timeZoneId;
    }
    /**
     * 参加者に自分が含まれているかを調べます。
     * @param members 参加者リスト
     * @return  含まれている場合はtrue, それ以外の場合はfalse
     */
    public static boolean containsCurrentUser(List<EventsMemberBean> members) {
        if (!KunaiCommonUtil.isCollectionEmpty(members)) {
            for (EventsMemberBean memberBean : members) {
                // Each member id is compared with the cached "userId" setting, and the method
                // returns at the first match. An empty list gives false, and the setting must be
                // present or the equals call throws.
                if (((String) SettingsCache.settings.get("userId"))
                        .equals(memberBean.getMemberId())) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns the instant syncSchedulePeriod days past the calendar as getStartOfDayMillis leaves
     * it; a period of 30 gives thirty days later, carried across month ends. The setting must be a
     * decimal integer string or parseInt throws NumberFormatException.
     */
    public static long getSyncEndMillis() {
        int syncSchedulePeriod = Integer.parseInt(
                (String) SettingsCache.settings.get("syncSchedulePeriod"));
        Calendar calendar = Calendar.getInstance();
        // The returned value is not used; the add below works on calendar itself.
        KunaiCommonUtil.getStartOfDayMillis(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, syncSchedulePeriod);
        return calendar.getTimeInMillis();
    }
    /**
     * イベントに時間のテキストを作成する
     * Set up the TextView associated with event time.
     * @param context コンテキスト
     * @param scheduleInfo イベント
     * @param timeView テキストViewモデル
     */
    public static void bindTimeText(Context context, EventBean scheduleInfo, TextView timeView,
        /*今見ている日付を表す long 型値*/
        long targetDateMillis) {
        timeView.setVisibility(View.VISIBLE);
        timeView.setText(buildTimeText(scheduleInfo, context,targetDateMillis));
        // Both branches set a colour, so the text colour left from the previous binding is always
        // replaced: the banner colour for "4" events, grey for all others.
        if (scheduleInfo.getUrl().equals("4")) {
            timeView.setTextColor(context.getResources().getColor(R.color.schedule_baner_text));
        }else{
            timeView.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
    }

    /**
     * 「終日イベント」マークをセットする
     * @param scheduleInfo イベント
     * @param imageIV 「終日イベント」マークViewモデル
     */
    public static void bindBannerIcon(EventBean scheduleInfo, ImageView imageIV) {
        if (scheduleInfo.getUrl().equals("4")) {
            imageIV.setVisibility(View.VISIBLE);
            // Dimmed banner icons are drawn at alpha 190 out of 255. INVISIBLE for other events
            // keeps the icon's space in the layout.
            if (scheduleInfo.isDimmed() == true) {
                imageIV.setAlpha(190);
            }
        } else {
            imageIV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 「施設」をセットする
     * @param context コンテキスト
     * @param info イベント
     * @return 施設
     */
    public static String buildFacilityText(Context context, EventBean info) {
        StringBuffer sb = new StringBuffer();
        // Above priority 1, the memo is followed by the sc_schedule_facility_other string
        // formatted with priority minus one, so priority 3 formats 2. Priority 1 gives the memo
        // alone, and 0 or less an empty string.
        if (info.getPriority() > 1) {
            sb.append(info.getMemo());
            String s = context.getString(R.string.sc_schedule_facility_other);
            sb.append(String.format(s, new Object[]{info.getPriority() - 1}));
        } else if (info.getPriority() > 0) {
            sb.append(info.getMemo());
        }
        return sb.toString();
    }

    /**
     * イベント的 をセットする
     */
    public static void bindStarDrawable(Context context, boolean isStar, TextView tv) {
        if (isStar) {
            final Drawable starDrawable = context.getResources().
                   getDrawable(R.drawable.common_status_star);
            final int starDrawableSize = KunaiCommonUtil.dpToPx(context, 12);
            // setCompoundDrawables draws a drawable at its own bounds, so they are set first to a
            // 12dp square. The star goes on the right with 3dp padding. When isStar is false, the
            // view's existing drawables are left untouched.
            starDrawable.setBounds(0, 0, starDrawableSize, starDrawableSize);
            tv.setCompoundDrawables(null, null, starDrawable, null);
            tv.setCompoundDrawablePadding(KunaiCommonUtil.dpToPx(context, 3));
        }
    }
}
