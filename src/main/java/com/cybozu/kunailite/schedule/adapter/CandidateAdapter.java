/*
 * Backs a list of free-time candidates: for each CandidateBean it inflates a new row showing the
 * start and end times, an optional facility line, and a date header. The header's colour and
 * calendar text come from ScheduleRepository queries keyed by the day's millisecond value. getView
 * first writes the date, time and day values into instance fields and then builds the row. It
 * hides the header when the previous candidate has the same formatted date, so rows for one day
 * share a header as long as they are adjacent in the list.
 */
package com.cybozu.kunailite.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.h;

import com.cybozu.kunailite.R;
import com.cybozu.kunailite.common.bean.Bookmark;
import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.constant.CalendarEventType;
import com.cybozu.kunailite.common.database.dao.DbRepository;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.log.Logger;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.bean.CandidateBean;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class CandidateAdapter extends BaseAdapter {

    private final Context context;

    /**
     * dateLabel, startLabel, endLabel, startMillis and dayMillis are rewritten on every getView
     * call, so they only describe the row built most recently.
     */
    private String dateLabel;

    private String startLabel;

    private String endLabel;

    /**
     * Raw list whose elements getView casts to CandidateBean; each label and description is
     * expected in the yyyy-MM-dd'T'HH:mm:ss'Z' pattern.
     */
    private final List candidates;

    private long startMillis;

    private long dayMillis;

    /**
     * When false, the facility line of every row stays hidden.
     */
    private final boolean showFacilities;

    /**
     * コンストラクタ
     *
     * @param context        コンテキスト
     * @param candidates     候補の一覧
     * @param showFacilities 施設を表示するかどうか
     */
    public CandidateAdapter(final Context context, final List candidates, final boolean showFacilities) {
        this.context = context;
        this.candidates = candidates;
        this.showFacilities = showFacilities;
    }

    /**
     * Appends each Bookmark title followed by a full-width space and skips null or empty lists; it
     * returns the same buffer it was given. getView later trims the trailing space.
     */
    private StringBuffer appendNames(final StringBuffer buffer, final List beans) {
        if (!KunaiCommonUtil.isCollectionEmpty(beans)) {
            final Iterator iterator = beans.iterator();
            while (iterator.hasNext()) {
                buffer.append(((Bookmark) iterator.next()).getTitle()).append("　");
            }
        }

        return buffer;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return candidates.size();
    }

    /*
     * (非 Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(final int position) {
        return candidates.get(position);
    }

    /*
     * (非 Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(final int position) {
        // Position doubles as the id, so an id only identifies the same candidate while the list
        // order is unchanged.
        return position;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final CandidateBean candidate = (CandidateBean) candidates.get(position);

        // The candidate label holds the start moment and the description holds the end moment;
        // both use the same input pattern.
        dateLabel = KunaiCommonUtil.convertDateFormat(candidate.getLabel(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy/MM/dd(E)");

        // この日の開始日0:00の時間情報を取得
        startMillis = KunaiCommonUtil.parseDateToMillis(candidate.getLabel(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startMillis);
        // dayMillis, which getStartOfDayMillis derives from the start instant, is the key every
        // queryFiltered call below uses.
        dayMillis = KunaiCommonUtil.getStartOfDayMillis(calendar);

        startLabel = KunaiCommonUtil.convertDateFormat(candidate.getLabel(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "HH:mm");
        endLabel = KunaiCommonUtil.convertDateFormat(candidate.getDescription(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "HH:mm");

        // A new row is inflated on each call and convertView is not reused, so no state from an
        // earlier row carries over.
        final View v = LayoutInflater.from(context).inflate(R.layout.schedule_free_time_result_item, null);

        final TextView freeTimeTextView = (TextView) v.findViewById(R.id.sc_free_time);
        final TextView freeFacilityTextView = (TextView) v.findViewById(R.id.sc_free_facility);
        freeTimeTextView.setText(startLabel + " - " + endLabel);
        freeFacilityTextView.setVisibility(View.GONE);
        if (showFacilities) {
            final StringBuffer sb = new StringBuffer();
            final CheckBoxBean[] facilityLabels = candidate.getCheckBoxes();
            if (facilityLabels != null && facilityLabels.length > 0) {
                // With several facilities only the first name is shown, followed by
                // sc_schedule_facility_other formatted with the remaining count; three facilities
                // give the first value plus that string formatted with 2.
                if (facilityLabels.length > 1) {
                    sb.append(facilityLabels[0].getValue());
                    sb.append(String.format(context.getString(R.string.sc_schedule_facility_other), facilityLabels.length - 1));
                } else {
                    sb.append(facilityLabels[0].getValue());
                }
            }
            // The line is shown even when the candidate has no facilities, in which case its text
            // is empty.
            freeFacilityTextView.setVisibility(View.VISIBLE);
            freeFacilityTextView.setText(sb.toString());
        } else {
            freeFacilityTextView.setVisibility(View.GONE);
            freeFacilityTextView.setText("");
        }

        final LinearLayout headerLayout = ((LinearLayout) v.findViewById(R.id.date_header));
        final TextView dateTxView = (TextView) headerLayout.findViewById(R.id.sche_list_date);
        final TextView calendarTxView = (TextView) headerLayout.findViewById(R.id.sche_list_calendar);

        // (祝事項)日付テキストカラー設定
        final DbRepository dbRepository = new ScheduleRepository(context);
        try {
            // Colour priority: a public workday forces the normal colour even on a weekend, and a
            // public holiday uses the Sunday colour. Only when neither applies does the weekday
            // decide: Saturday and Sunday get their own colours and other days the normal one.
            final List pubList = dbRepository.queryFiltered(String.valueOf(dayMillis), CalendarEventType.PUBLIC_WORKDAY);

            if (!KunaiCommonUtil.isCollectionEmpty(pubList)) {
                dateTxView.setTextColor(context.getResources().getColor(R.color.schedule_list_normal));
            } else {

                final List pubHoliday = dbRepository.queryFiltered(String.valueOf(dayMillis), CalendarEventType.PUBLIC_HOLIDAY);

                if (!KunaiCommonUtil.isCollectionEmpty(pubHoliday)) {
                    dateTxView.setTextColor(context.getResources().getColor(R.color.schedule_list_sun));
                } else {
                    final Calendar date = Calendar.getInstance();
                    date.setTimeInMillis(startMillis);
                    // The weekday is read from startMillis in the device's default time zone,
                    // which is what Calendar.getInstance uses.
                    final int youbi = date.get(Calendar.DAY_OF_WEEK);
                    if (youbi == Calendar.SATURDAY) {
                        dateTxView.setTextColor(context.getResources().getColor(R.color.schedule_list_sat));
                    } else if (youbi == Calendar.SUNDAY) {
                        dateTxView.setTextColor(context.getResources().getColor(R.color.schedule_list_sun));
                    } else {
                        dateTxView.setTextColor(context.getResources().getColor(R.color.schedule_list_normal));
                    }
                }
            }
        } catch (final KunaiException e) {
            // A failed query is only logged, and the date text keeps the colour the layout
            // defines.
            Logger.warning(e);
        }

        // 日付・曜日設定
        dateTxView.setText(dateLabel);

        // (祝事項/行事/メモ)取得、設定
        final DbRepository dbRepository2 = new ScheduleRepository(context);
        try {
            // Titles are joined in a fixed order: public workdays, public holidays, memorial days,
            // system memos, then user memos.
            final List pubWorkday = dbRepository2.queryFiltered(String.valueOf(dayMillis), CalendarEventType.PUBLIC_WORKDAY);
            final List pubHoliday = dbRepository2.queryFiltered(String.valueOf(dayMillis), CalendarEventType.PUBLIC_HOLIDAY);
            final List eventList = dbRepository2.queryFiltered(String.valueOf(dayMillis), CalendarEventType.MEMORIAL_DAY);
            final List calendarList = dbRepository2.queryFiltered(String.valueOf(dayMillis), CalendarEventType.SYSTEM_MEMO);
            final List memoList = dbRepository2.queryFiltered(String.valueOf(dayMillis), CalendarEventType.USER_MEMO);
            calendarTxView.setTextColor(context.getResources().getColor(R.color.schedule_list_normal));
            final StringBuffer sb = new StringBuffer();

            appendNames(sb, pubWorkday);
            appendNames(sb, pubHoliday);
            appendNames(sb, eventList);
            appendNames(sb, calendarList);
            appendNames(sb, memoList);

            // When h.e returns false for the joined text, substring drops the last character,
            // which is the full-width space appendNames puts after the final title.
            if (!h.e(sb.toString())) {
                calendarTxView.setText(sb.substring(0, sb.length() - 1));
            } else {
                calendarTxView.setText("");
            }
        } catch (final KunaiException e) {
            // On a query failure the calendar text keeps whatever the inflated layout holds.
            Logger.warning(e);
        }

        // 現在の日付が一つ前の項目と同じであれば日付を表示しない
        if (position > 0) {
            // Only the previous row's formatted date string is compared. Two candidates on the
            // same day that are separated by another day's row each get a header.
            final String beforeLabel = KunaiCommonUtil.convertDateFormat(((CandidateBean) candidates.get(position - 1)).getLabel(), "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy/MM/dd(E)");
            if (beforeLabel.equals(dateLabel)) {
                headerLayout.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // The first row always shows its header.
            headerLayout.setVisibility(View.VISIBLE);
        }
        return v;
    }

}
