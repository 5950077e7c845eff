/*
 * Holds the joined display condition and one flat list of group, user and facility items. addLists
 * appends in that order, so the items list holds groups first, then users, then facilities.
 */
package com.cybozu.kunailite.schedule.bean;

import com.cybozu.kunailite.common.util.KunaiCommonUtil;

import java.util.ArrayList;

/**
 * 表示条件と、グループ・ユーザ・施設のアイテムをまとめて保持します。
 */
public class ScheduleItemSet {

    /**
     * グループ、ユーザ、施設のアイテムのリスト。
     */
    private ArrayList items;

    /**
     * アイテムから生成された表示条件
     */
    private String condition;

    /**
     * Stored as given; ScheduleTargetBuilder fills it with comma-joined display names.
     */
    public void setCondition(final String condition) {
        this.condition = condition;
    }

    /**
     * 表示条件のStringを取得
     */
    public String getCondition() {
        return condition;
    }

    /**
     * アイテムのリストを取得
     *
     * @return アイテムのリスト
     */
    public ArrayList getItems() {
        // Null until addLists has been called at least once.
        return items;
    }

    /**
     * グループ、ユーザ、施設のそれぞれのアイテムを集合に加えます。
     *
     * @param group  集合に追加するグループのアイテムリスト。
     * @param user   集合に追加するユーザのアイテムリスト。
     * @param facility 集合に追加する施設のアイテムリスト。
     */
    public void addLists(final ArrayList group, final ArrayList user, final ArrayList facility) {
        // The list is created lazily and never reset, so repeated addLists calls accumulate items.
        if (this.items == null) {
            items = new ArrayList();
        }

        addItems(group);
        addItems(user);
        addItems(facility);
    }

    /**
     * リストがnullや空でないときだけ追加します。
     *
     * @param item リスト。
     */
    private void addItems(final ArrayList item) {
        if (!KunaiCommonUtil.isCollectionEmpty(item)) {
            this.items.addAll(item);
        }
    }
}
