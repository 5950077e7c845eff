package com.cybozu.kunailite.schedule.bean;

import java.io.Serializable;

/**
 * スケジュールの繰り返し情報を保持します。
 */
public class ScheduleEvent implements Serializable {

    /**
     * Every String field stays null until it is set. Setters store the value as given, without
     * trimming. All fields are strings or a boolean, so default serialization covers the whole
     * object.
     */
    private String startTime;

    private String type;

    private String week;

    private String endTime;

    /**
     * The day is an opaque string and is not validated here.
     */
    private String day;

    /**
     * A primitive, so an event whose setNoEndPeriod was never called reads as having an end date.
     */
    private boolean noEndPeriod;

    /**
     * Start and end dates are unparsed strings; nothing here checks their format or that the end
     * follows the start.
     */
    private String startDate;

    private String endDate;

    private String eventId;

    /**
     * 開始日を返します。
     * @return 開始日
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * 終了時刻を返します。
     * @return 終了時刻
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * 予定IDを返します。
     * @return 予定ID
     */
    public String getEventId() {
        return eventId;
    }

    /**
     * 日を返します。
     * @return 日
     */
    public String getDay() {
        return day;
    }

    /**
     *繰り返し種別を返します。
     * @return 繰り返し種別
     */
    public String getType() {
        return type;
    }

    /**
     * 曜日を返します。
     * @return 曜日
     */
    public String getWeek() {
        return week;
    }

    /**
     * 開始時刻を設定します。
     * @param startTime 開始時刻
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * 開始時刻を返します。
     * @return 開始時刻
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * 終了日を返します。
     * @return 終了日
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * 終了日がないかどうかを取得します。
     * @return noEndPeriod
     */
    public boolean isNoEndPeriod() {
        return noEndPeriod;
    }

    /**
     * 開始日を入力します。
     * @param startDate 開始日
     */
    public void setStartDate(final String startDate) {
        this.startDate = startDate;
    }

    /**
     * 終了時刻を入力します。
     * @param endTime 終了時刻
     */
    public void setEndTime(final String endTime) {
        this.endTime = endTime;
    }

    /**
     * 予定IDを入力します。
     * @param eventId 予定ID
     */
    public void setEventId(final String eventId) {
        this.eventId = eventId;
    }

    /**
     * 日を入力します。
     * @param day 日
     */
    public void setDay(final String day) {
        this.day = day;
    }

    /**
     * 繰り返し種別を入力します。
     * @param type 繰り返し種別
     */
    public void setType(final String type) {
        this.type = type;
    }

    /**
     * 曜日を入力します。
     * @param week 曜日
     */
    public void setWeek(final String week) {
        this.week = week;
    }

    /**
     * 終了日を入力します。
     * @param endDate 終了日
     */
    public void setEndDate(final String endDate) {
        this.endDate = endDate;
    }

    /**
     * 終了日がないかどうかを設定します。
     * @param noEndPeriod noEndPeriod
     */
    public void setNoEndPeriod(final boolean noEndPeriod) {
        this.noEndPeriod = noEndPeriod;
    }
}
