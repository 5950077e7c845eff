package com.cybozu.kunailite.schedule.bean;

import java.io.Serializable;

/**
 * スケジュールイベント全般の情報を保持します。
 */
public class ScheduleEvent implements Serializable {

    /**
     * Every String field stays null until it is set. Setters store the value as given, without
     * trimming. All fields are strings or a boolean, so default serialization covers the whole
     * object.
     */
    private String subject;

    private String memo;

    private String place;

    private String remark;

    /**
     * The color is an opaque string and is not validated here.
     */
    private String color;

    /**
     * A primitive, so an event whose setAllDay was never called reads as not all-day.
     */
    private boolean allDay;

    /**
     * Start and end dates are unparsed strings; nothing here checks their format or that the end
     * follows the start.
     */
    private String startDate;

    private String endDate;

    private String author;

    /**
     * 開始日を返します。
     * @return 開始日
     */
    public String getStartDate() {
        return startDate;
    }

    /**
     * 備考を返します。
     * @return 備考
     */
    public String getRemark() {
        return remark;
    }

    /**
     * 作成者を返します。
     * @return 作成者
     */
    public String getAuthor() {
        return author;
    }

    /**
     * 色を返します。
     * @return 色
     */
    public String getColor() {
        return color;
    }

    /**
     *　メモを返します。
     * @return メモ
     */
    public String getMemo() {
        return memo;
    }

    /**
     * 場所を返します。
     * @return 場所
     */
    public String getPlace() {
        return place;
    }

    /**
     * サブジェクトを設定します。
     * @param subject subject
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * サブジェクトを返します。
     * @return subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * 終了日を返します。
     * @return 終了日
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * 終日かどうかを取得します。
     * @return allDay
     */
    public boolean isAllDay() {
        return allDay;
    }

    /**
     * 開始日を入力します。
     * @param startDate 開始日
     */
    public void setStartDate(final String startDate) {
        this.startDate = startDate;
    }

    /**
     * 備考を入力します。
     * @param remark remark
     */
    public void setRemark(final String remark) {
        this.remark = remark;
    }

    /**
     * 作成者を入力します。
     * @param author 作成者
     */
    public void setAuthor(final String author) {
        this.author = author;
    }

    /**
     * 色を入力します。
     * @param color 色
     */
    public void setColor(final String color) {
        this.color = color;
    }

    /**
     * メモを入力します。
     * @param memo メモ
     */
    public void setMemo(final String memo) {
        this.memo = memo;
    }

    /**
     * 場所を入力します。
     * @param place 場所
     */
    public void setPlace(final String place) {
        this.place = place;
    }

    /**
     * 終了日を入力します。
     * @param endDate 終了日
     */
    public void setEndDate(final String endDate) {
        this.endDate = endDate;
    }

    /**
     * 終日かどうかを設定します。
     * @param allDay allDay
     */
    public void setAllDay(final boolean allDay) {
        this.allDay = allDay;
    }
}
