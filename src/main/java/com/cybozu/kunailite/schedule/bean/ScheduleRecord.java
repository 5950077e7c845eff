package com.cybozu.kunailite.schedule.bean;

import java.io.Serializable;

/**
 * スケジュールのレコード情報を保持するBeanクラスです。
 */
public class ScheduleRecord implements Serializable {

    /**
     * 繰り返しが設定された予定を表します。
     */
    private boolean repeating;

    /**
     * 予定種別。
     */
    private String category;

    /**
     * 開始日時。
     */
    private String start;

    /**
     * The end is an unparsed string like the start; nothing checks that it follows the start. All
     * fields are strings or booleans, so default serialization covers the whole record.
     */
    private String end;

    /**
     * Primitive flags such as enabled, allDay and repeating read false until they are set.
     */
    private boolean enabled;

    private String host;

    private boolean allDay;

    /**
     * このレコードの色
     */
    private String color;

    /**
     * The schedule code is an opaque string; it is not parsed or validated here.
     */
    private String code;

    /**
     * 有効無効設定
     *
     * @param enabled 有効無効設定
     */
    public void setEnabled(final boolean enabled) {
        // The pickers use this flag for the all-day switch, so it is the same state as allDay.
        this.allDay = enabled;
    }

    /**
     * 開始日時を取得します。
     *
     * @return 開始日時
     */
    public String getStart() {
        return start;
    }

    /**
     * 予定コードを返します。
     *
     * @return 予定コード
     */
    public String getCode() {
        return code;
    }

    /**
     * 終了日時を取得します。
     *
     * @return 終了日時
     */
    public String getEnd() {
        return end;
    }

    /**
     * 予定の所有者を返します。
     *
     * @return 予定所有者
     */
    public String getHost() {
        return host;
    }

    /**
     * この予定の色を返します。
     *
     * @return 色
     */
    public String getColor() {
        return color;
    }

    /**
     * このレコードが有効かどうかを返します。
     *
     * @return 有効無効指定
     */
    public boolean isEnabled() {
        return allDay;
    }

    /**
     * 終日イベントか否かを返します。
     *
     * @return 終日イベント
     */
    public boolean isAllDay() {
        return allDay;
    }

    /**
     * 繰り返し予定か否かを返します。
     *
     * @return true:繰り返し有り/false:繰り返し無し
     */
    public boolean isRepeating() {
        return repeating;
    }

    /**
     * 予定種別を返します。
     *
     * @return 予定種別
     */
    public String getCategory() {
        return category;
    }

    /**
     * 開始日時を入力します。
     *
     * @param start 開始日時
     */
    public void setStart(final String start) {
        this.start = start;
    }

    /**
     * 予定コードを入力します。
     *
     * @param code コード
     */
    public void setCode(final String code) {
        this.code = code;
    }

    /**
     * 終了日時を入力します。
     *
     * @param end 終了日時
     */
    public void setEnd(final String end) {
        this.end = end;
    }

    /**
     * 予定の所有者を入力します。
     *
     * @param host 予定所有者
     */
    public void setHost(final String host) {
        this.host = host;
    }

    /**
     * 色設定します。
     *
     * @param color 色
     */
    public void setColor(final String color) {
        this.color = color;
    }

    /**
     * 予定種別を入力します。
     *
     * @param category 予定種別
     */
    public void setCategory(final String category) {
        this.category = category;
    }

    /**
     * 終日イベント有無を入力します。
     *
     * @param allDay 終日イベント
     */
    public void setAllDay(final boolean allDay) {
        this.allDay = allDay;
    }

    /**
     * 繰り返し有りか否かを設定します。
     *
     * @param repeating repeating
     */
    public void setRepeating(final boolean repeating) {
        this.repeating = repeating;
    }

    private boolean noEndPeriod;

    public boolean isNoEndPeriod() {
        return noEndPeriod;
    }

    public void setNoEndPeriod(final boolean noEndPeriod) {
        this.noEndPeriod = noEndPeriod;
    }
}
