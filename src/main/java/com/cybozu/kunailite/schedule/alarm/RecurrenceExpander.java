/*
 * Turns schedule XML into concrete occurrence times. expand walks the element tree depth-first. It
 * offers each node to the ExpandStep values in declaration order until one reports that it handled
 * the node, then descends into the children whatever the outcome. expandRepeat reads a repeat rule
 * into a ScheduleEvent, then steps a Calendar through RepeatDateCalculator to emit TimeSpanBean
 * occurrences, bounded by the rule's end date and an optional UTC range. applyDateTime fills one
 * TimeSpanBean from a single date element, and nextDayCalendar supplies the one-calendar-day
 * shifts that both rely on.
 */
package com.cybozu.kunailite.schedule.alarm;

import android.util.Log;

import androidx.core.app.h;

import com.cybozu.kunailite.common.soap.XmlAttribute;
import com.cybozu.kunailite.common.soap.XmlElement;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.ScheduleEvent;
import com.cybozu.kunailite.schedule.bean.TimeSpanBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 繰り返し情報を持つ予定の項目を展開するクラス。
 */
public class RecurrenceExpander {

    /**
     * Recurrenceを展開する
     *
     * @param accEvent 繰り返し情報を持つXML要素
     * @param evSet    予定要素のセット
     * @param start    予定の開始日時
     * @param end      予定の終了日時
     */
    public void expand(final XmlElement accEvent, final List evSet, final String start,
            final String end) {
        expandNode(accEvent, ExpandStep.values(), evSet, start, end);
    }

    /**
     * XMLノードcntを展開
     *
     * @param cnt XMLノード
     * @param s   適用する展開ステップ
     * @param ens EventSet:展開時に使用するスケジュール保持コンテナ
     * @param sd  String:開始日時
     * @param ed  String:終了日時
     */
    private void expandNode(final XmlElement cnt, final ExpandStep[] s, final List ens,
            final String sd, final String ed) {

        // The loop body is empty because the condition both applies each step and stops at the
        // first one returning true, so later steps never see a node that was already handled.
        for (int i = 0, n = s.length; (i < n) && !s[i].apply(cnt, ens, sd, ed); ++i) {
            /*
             * いずれかのステップが処理するまで順に適用する
             */
        }
        // 子ノードを再帰展開
        List chld = cnt.getChildren();
        // Children are expanded with the same steps, container and dates, so a handled parent does
        // not stop its subtree from being expanded.
        for (int i = 0, n = chld.size(); i < n; ++i) {
            XmlElement se = (XmlElement) chld.get(i);
            expandNode(se, s, ens, sd, ed);
        }
    }

    /**
     * 繰り返し条件の要素から、期間内の各回の開始・終了日時を展開する
     *
     * @param element    繰り返し条件のXML要素
     * @param repeat     繰り返し条件の格納先
     * @param allDay     終日の場合true
     * @param startOnly  "1"の場合は開始時刻のみ
     * @param tzId       タイムゾーンID
     * @param rangeStart 展開範囲の開始日時（UTC）
     * @param rangeEnd   展開範囲の終了日時（UTC）
     * @return 展開した各回の日時のリスト
     */
    static List expandRepeat(final XmlElement element, final ScheduleEvent repeat, final boolean allDay,
            final String startOnly, final String tzId, final String rangeStart, final String rangeEnd) {
        List<TimeSpanBean> list = new ArrayList<>(0);
        // With no attributes nothing is parsed and the empty list is returned.
        if (!KunaiCommonUtil.isCollectionEmpty(element.getAttributes())) {
            Iterator iterator = element.getAttributes().iterator();
            while (iterator.hasNext()) {
                XmlAttribute attr = (XmlAttribute) iterator.next();
                String value = attr.getValue();
                // Maps the rule name to the numeric code later passed to RepeatDateCalculator: day
                // is 1, weekday 2, week 3, 1stweek through lastweek 4 through 8, month 9. For
                // example, 3rdweek gives 6, and any other name becomes an empty string.
                if (attr.getName().equals("type")) {
                    String type = "1";
                    if (!value.equals("day")) {
                        type = value.equals("weekday") ? "2"
                                : value.equals("week") ? "3"
                                : value.equals("1stweek") ? "4"
                                : value.equals("2ndweek") ? "5"
                                : value.equals("3rdweek") ? "6"
                                : value.equals("4thweek") ? "7"
                                : value.equals("lastweek") ? "8" : value.equals("month") ? "9" : "";
                    }
                    repeat.setType(type);
                    continue;
                }
                if (attr.getName().equals("day")) {
                    repeat.setDay(value);
                    continue;
                }
                if (attr.getName().equals("week")) {
                    repeat.setWeek(value);
                    continue;
                }
                if (attr.getName().equals("start_date")) {
                    repeat.setStartDate(value);
                    continue;
                }
                if (attr.getName().equals("end_date")) {
                    repeat.setEndDate(value);
                    continue;
                }
                if (attr.getName().equals("start_time")) {
                    repeat.setStartTime(value);
                    continue;
                }
                if (attr.getName().equals("end_time")) {
                    repeat.setEndTime(value);
                }
            }
            // Midnight of start_date in tzId; the start and end times below are measured from this
            // instant.
            long startDate = KunaiCommonUtil.parseDateMillis(repeat.getStartDate(), "yyyy-MM-dd", tzId);
            if (!h.e(repeat.getEndDate())) {
                // The end date is parsed in tzId at the rule's start time, or at 00:00:00 when no
                // start time is given.
                String endTime = h.e(repeat.getStartTime()) ? "00:00:00" : repeat.getStartTime();
                long endDate = KunaiCommonUtil.parseDateMillis(repeat.getEndDate() + " " + endTime,
                        "yyyy-MM-dd HH:mm:ss", tzId);
                Calendar endCal = Calendar.getInstance();
                endCal.setTimeZone(KunaiCommonUtil.getTimeZoneByName(tzId));
                endCal.setTimeInMillis(endDate);
                KunaiCommonUtil.getStartOfDayMillis(endCal);
                // From here on the end date holds epoch milliseconds as a string, not a yyyy-MM-dd
                // date.
                repeat.setEndDate(String.valueOf(endCal.getTimeInMillis()));
            }
            // 開始・終了時刻は開始日からの差分に変換する
            if (!h.e(repeat.getEndTime())) {
                repeat.setEndTime(String.valueOf(KunaiCommonUtil.parseDateMillis(
                        repeat.getStartDate() + " " + repeat.getEndTime(), "yyyy-MM-dd HH:mm:ss", tzId) - startDate));
            }
            if (!h.e(repeat.getStartTime())) {
                repeat.setStartTime(String.valueOf(KunaiCommonUtil.parseDateMillis(
                        repeat.getStartDate() + " " + repeat.getStartTime(), "yyyy-MM-dd HH:mm:ss", tzId) - startDate));
            }
            repeat.setStartDate(String.valueOf(startDate));
            long startDateMillis = Long.parseLong(repeat.getStartDate());
            // first is the earliest instant an occurrence may have; candidates before it are
            // skipped in the loop.
            long first = h.a(repeat.getStartTime()) + startDateMillis;
            // Exclusive limit: one calendar day after the converted end date or, with no end date,
            // the value getOneYearLaterMillis derives from now plus 86400000 ms (one day).
            long limit = !h.e(repeat.getEndDate())
                    ? nextDayCalendar(Long.parseLong(repeat.getEndDate()), tzId).getTimeInMillis()
                    : KunaiCommonUtil.getOneYearLaterMillis(String.valueOf(KunaiCommonUtil.getUtcNowMillis() + 86400000L));
            Calendar current = Calendar.getInstance();
            // The instant is set before the zone; setTimeZone keeps the instant but changes fields
            // such as DAY_OF_WEEK, which the logs compare.
            current.setTimeInMillis(first);
            Log.v("before week", "" + current.get(Calendar.DAY_OF_WEEK));
            Log.v("before time", "" + current.getTimeInMillis());
            current.setTimeZone(KunaiCommonUtil.getTimeZoneByName(tzId));
            Log.v("after week", "" + current.get(Calendar.DAY_OF_WEEK));
            Log.v("after time", "" + current.getTimeInMillis());
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(limit);
            end.setTimeZone(KunaiCommonUtil.getTimeZoneByName(tzId));
            int type = !h.e(repeat.getType()) ? Integer.parseInt(repeat.getType()) : 0;
            int week = !h.e(repeat.getWeek()) ? Integer.parseInt(repeat.getWeek()) : 0;
            int day = !h.e(repeat.getDay()) ? Integer.parseInt(repeat.getDay()) : 0;
            RepeatDateCalculator calculator = new RepeatDateCalculator();
            // The calculator works on current in place: applyRepeatRule adjusts it once before the
            // loop, and advanceRepeatRule moves it after each candidate.
            calculator.applyRepeatRule(current, type, week, day);
            // Range bounds are ISO times with a literal Z, parsed as UTC; when not given they
            // become 0, which the checks below treat as no bound.
            long rangeStartMillis = !h.e(rangeStart)
                    ? KunaiCommonUtil.parseDateMillis(rangeStart, "yyyy-MM-dd'T'HH:mm:ss'Z'", "UTC") : 0L;
            long rangeEndMillis = !h.e(rangeEnd)
                    ? KunaiCommonUtil.parseDateMillis(rangeEnd, "yyyy-MM-dd'T'HH:mm:ss'Z'", "UTC") : 0L;
            // Stops at the rule limit and, when a range end exists, once current passes that end
            // plus KunaiCommonUtil.getTimeZoneRawOffset().
            while (current.getTimeInMillis() < end.getTimeInMillis()
                    && (rangeEndMillis == 0L
                    || current.getTimeInMillis() <= KunaiCommonUtil.getTimeZoneRawOffset() + rangeEndMillis)) {
                long timeInMillis = current.getTimeInMillis();
                // Candidates before first are not emitted, but the calendar still advances past
                // them.
                if (first <= timeInMillis) {
                    TimeSpanBean event = new TimeSpanBean();
                    boolean add = true;
                    // All-day occurrences end one second before the same time on the next calendar
                    // day. They are dropped when they end before the range start or begin after
                    // the range end.
                    if (allDay) {
                        Calendar calendar = nextDayCalendar(timeInMillis, tzId);
                        calendar.add(Calendar.SECOND, -1);
                        long endMillis = calendar.getTimeInMillis();
                        if (rangeStartMillis > 0L && endMillis < rangeStartMillis
                                || rangeEndMillis > 0L && timeInMillis > rangeEndMillis) {
                            add = false;
                        }
                        event.setStart(timeInMillis);
                        event.setEnd(endMillis);
                    } else if (startOnly.equals("1")) {
                        if (rangeStartMillis > 0L && timeInMillis + 1000L < rangeStartMillis) {
                            add = false;
                        }
                        event.setStart(timeInMillis + 1000L);
                        event.setEnd(event.getStart());
                    } else {
                        // The end is the end offset plus the occurrence start minus the start
                        // offset: with 09:30 (34200000) and 10:30 (37800000), an occurrence at T
                        // ends at T + 3600000.
                        long eventEnd = Long.parseLong(repeat.getEndTime())
                                + (timeInMillis - Long.parseLong(repeat.getStartTime()));
                        if (rangeStartMillis > 0L && eventEnd < rangeStartMillis
                                || rangeEndMillis > 0L && timeInMillis > rangeEndMillis) {
                            add = false;
                        }
                        event.setStart(timeInMillis);
                        event.setEnd(eventEnd);
                        // An end time earlier than the start time, such as 22:00 to 01:00, gives a
                        // negative span, so the end moves one calendar day later.
                        if (event.getEnd() < event.getStart()) {
                            event.setEnd(nextDayCalendar(event.getEnd(), tzId).getTimeInMillis());
                        }
                    }
                    if (add) {
                        list.add(event);
                    }
                }
                // Advancing on every pass, skipped candidates included, is what lets the loop
                // reach its limit.
                calculator.advanceRepeatRule(current, type, week, day);
            }
            return list;
        }
        return list;
    }

    /**
     * 指定日時の1日後に設定されたCalendarを取得する
     *
     * @param date 指定日時(ミリ秒)
     * @param tzId タイムゾーンID
     * @return 1日後のCalendar
     */
    static Calendar nextDayCalendar(final long date, final String tzId) {
        // The zone is set before the instant and a calendar day is added, so across a
        // daylight-saving change the shift is 23 or 25 hours rather than 86400000 ms.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(KunaiCommonUtil.getTimeZoneByName(tzId));
        c.setTimeInMillis(date);
        c.add(Calendar.DATE, 1);
        return c;
    }

    /**
     * 日時の要素から予定の開始・終了日時と施設IDを設定する
     *
     * @param element       日時のXML要素
     * @param event         設定先
     * @param eventType     予定の種別
     * @param allDay        "1"の場合は終日
     * @param startOnly     "1"の場合は開始時刻のみ
     * @param startTimeZone 開始日時のタイムゾーンID
     * @param endTimeZone   終了日時のタイムゾーンID
     */
    static void applyDateTime(final XmlElement element, final TimeSpanBean event, final String eventType,
            final String allDay, final String startOnly, String startTimeZone, String endTimeZone) {
        String format;
        // An element named date (in any case) holds a plain yyyy-MM-dd value; any other name is
        // read as an ISO time with a literal Z.
        if (element.getName().toLowerCase().equals("date")) {
            format = "yyyy-MM-dd";
        } else {
            format = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        }
        if (!KunaiCommonUtil.isCollectionEmpty(element.getAttributes())) {
            for (XmlAttribute attr : (List<XmlAttribute>) element.getAttributes()) {
                String value = attr.getValue();
                if (attr.getName().equals("start")) {
                    // For event type 2 that is not all-day, start is parsed in UTC instead of the
                    // given zone.
                    if (eventType.equals("2") && !allDay.equals("1")) {
                        startTimeZone = "UTC";
                    }
                    event.setStart(KunaiCommonUtil.parseDateMillis(value, format, startTimeZone));
                    continue;
                }
                if (attr.getName().equals("end")) {
                    // Timed ends are parsed directly, in UTC for type 2. For type 4 or all-day
                    // events, the end becomes one second before the next calendar day after the
                    // parsed value, in the start zone; for a date-only end that is 23:59:59 of
                    // that date.
                    if (!eventType.equals("4") && !allDay.equals("1")) {
                        if (eventType.equals("2")) {
                            endTimeZone = "UTC";
                        }
                        event.setEnd(KunaiCommonUtil.parseDateMillis(value, format, endTimeZone));
                        continue;
                    }
                    Calendar calendar = nextDayCalendar(KunaiCommonUtil.parseDateMillis(value, format, startTimeZone),
                            startTimeZone);
                    calendar.add(Calendar.SECOND, -1);
                    event.setEnd(calendar.getTimeInMillis());
                    continue;
                }
                if (attr.getName().equals("facility_id")) {
                    event.setFacilityId(value);
                }
            }
            // This runs after every attribute is read, so a start-only event always ends at its
            // shifted start, whatever end value was read.
            if (startOnly.equals("1")) {
                event.setStart(event.getStart() + 1000L);
                event.setEnd(event.getStart());
            }
        }
    }

}
