/*
 * Plain holder for a schedule's title, summary text, attendee and facility lists, plus members,
 * candidates, a search condition and a search time. Every setter stores the given reference
 * directly and every getter returns it. Lists are therefore shared with the caller and read as
 * null until set.
 */
package com.cybozu.kunailite.schedule.bean;

import java.util.List;

/**
 * スケジュールの概要を保持します。
 */
public class ScheduleSummary {

    private String title;

    private String summary;

    /**
     * The lists are untyped, and nothing here checks their element types.
     */
    private List attendees;

    private List facilities;

    /**
     * スケジュールの概要を設定します。
     *
     * @param summary このスケジュールの概要を設定します。
     */
    public void setSummary(final String summary) {
        this.summary = summary;
    }

    /**
     * タイトル
     *
     * @param title タイトル
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * このスケジュールの概要を返します。
     *
     * @return この予定の概要
     */
    public String getSummary() {
        return summary;
    }

    /**
     * タイトルを返します。
     *
     * @return タイトル
     */
    public String getTitle() {
        return title;
    }

    /**
     * 出席者を返します。
     *
     * @return 出席者
     */
    public List getAttendees() {
        return attendees;
    }

    /**
     * 施設を返します。
     *
     * @return 施設
     */
    public List getFacilities() {
        return facilities;
    }

    /**
     * 出席者を入力します。
     *
     * @param attendees 出席者
     */
    public void setAttendees(final List attendees) {
        // Stores the caller's list itself, so later changes to that list show through
        // getAttendees.
        this.attendees = attendees;
    }

    /**
     * 施設を入力します。
     *
     * @param facilities 施設
     */
    public void setFacilities(final List facilities) {
        this.facilities = facilities;
    }

    /**
     * These four fields have no validation; searchCondition and searchTime are opaque strings.
     */
    private List members;

    private List candidates;

    private String searchCondition;

    private String searchTime;

    public List getMembers() {
        return members;
    }

    public void setMembers(final List members) {
        this.members = members;
    }

    public List getCandidates() {
        return candidates;
    }

    /**
     * Stores the same list reference that was passed in; passing null clears it.
     */
    public void setCandidates(final List candidates) {
        this.candidates = candidates;
    }

    public String getSearchCondition() {
        return searchCondition;
    }

    public void setSearchCondition(final String searchCondition) {
        this.searchCondition = searchCondition;
    }

    public String getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(final String searchTime) {
        this.searchTime = searchTime;
    }
}
