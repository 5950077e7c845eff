package com.cybozu.kunailite.schedule.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * スケジュール詳細用のBeanクラス
 */
public class ScheduleDetail {

    private String title;

    private String location;

    private String note;

    /**
     * Start and end times are kept as unparsed strings; nothing here checks their format or their
     * order.
     */
    private String startTime;

    private String endTime;

    private String repeat;

    /**
     * Starts empty, never null; getMembers copies it into a new array, so callers cannot change
     * this list through the result.
     */
    private List members = new ArrayList();

    /**
     * 場所を設定します。
     *
     * @param location 場所
     */
    public void setLocation(final String location) {
        this.location = location;
    }

    /**
     * 場所を返します。
     *
     * @return 場所
     */
    public String getLocation() {
        return location;
    }

    /**
     * Noteを返します。
     *
     * @return note
     */
    public String getNote() {
        return note;
    }

    /**
     * 終了時間を設定します。
     *
     * @param endTime endTime
     */
    public void setEndTime(final String endTime) {
        this.endTime = endTime;
    }

    /**
     * 開始時間を設定します。
     *
     * @param startTime startTime
     */
    public void setStartTime(final String startTime) {
        this.startTime = startTime;
    }

    /**
     * タイトルを設定します。
     *
     * @param title タイトル
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * タイトルを返します。
     * @return タイトル
     */
    public String getTitle() {
        return title;
    }

    /**
     * メンバーを返します。
     * @return メンバー
     */
    public String[] getMembers() {
        // Returns a fresh array on each call; with no members added it is empty, not null.
        return (String[]) members.toArray(new String[members.size()]);
    }

    /**
     * noteを設定します。
     *
     * @param note note
     */
    public void setNote(final String note) {
        this.note = note;
    }

    public void setRepeat(final String repeat) {
        this.repeat = repeat;
    }

    /**
     * repeatを返します。
     *
     * @return repeat
     */
    public String getRepeat() {
        return repeat;
    }

    /**
     * 終了時間を返します。
     *
     * @return endTime
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * 開始時間を返します。
     *
     * @return startTime
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * メンバーを追加します。
     *
     * @param memberArray 追加するメンバー
     */
    public void addMembers(final String[] memberArray) {
        // Appends in the given order and keeps duplicates; a null array throws
        // NullPointerException, and null entries are stored as they are.
        for (int i = 0; i < memberArray.length; i++) {
            this.members.add(memberArray[i]);
        }
    }

    /**
     * メンバーを置き換えます。
     *
     * @param memberArray 新しいメンバー
     */
    public void setMembers(final String[] memberArray) {
        // Replaces the earlier members, so the last call wins.
        this.members.clear();
        addMembers(memberArray);
    }
}
