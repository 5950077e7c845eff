package com.cybozu.kunailite.schedule.bean;

import java.io.Serializable;

/**
 * スケジュールの詳細情報を保持します。
 */
public class ScheduleInfo implements Serializable {

    /**
     * All fields are plain strings held as given; none is checked or defaulted, so each getter
     * returns null until its setter is called.
     */
    private String name;

    private String owner;

    private String creator;

    private String group;

    /**
     * The kind is free text; nothing here limits it to a fixed set of values.
     */
    private String kind;

    /**
     * スケジュール名を取得します。
     * @return スケジュール名
     */
    public String getName() {
        return name;
    }

    /**
     * 予定の所有者を取得します。
     * @return 予定の所有者
     */
    public String getOwner() {
        return owner;
    }

    /**
     * スケジュールのクリエイターを取得します。
     * @return creator
     */
    public String getCreator() {
        return creator;
    }

    /**
     * スケジュールグループを取得します。
     * @return スケジュールグループ
     */
    public String getGroup() {
        return group;
    }

    /**
     * イベント種別を取得します。
     * @return イベント種別
     */
    public String getKind() {
        return kind;
    }

    /**
     * スケジュール名を設定します。
     * @param name　スケジュール名
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * 予定の所有者を設定します。
     * @param owner 予定の所有者
     */
    public void setOwner(final String owner) {
        this.owner = owner;
    }

    /**
     * スケジュールのクリエイターを設定します。
     * @param creator スケジュールのクリエイター
     */
    public void setCreator(final String creator) {
        this.creator = creator;
    }

    /**
     * スケジュールグループを設定します。
     * @param group スケジュールグループ
     */
    public void setGroup(final String group) {
        this.group = group;
    }

    /**
     * 種別を設定します。
     * @param kind 種別
     */
    public void setKind(final String kind) {
        this.kind = kind;
    }

    private String start;

    private String end;

    public String getStart() {
        return start;
    }

    public void setStart(final String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(final String end) {
        this.end = end;
    }
}
