/*
 * Converts between a set of selected targets and their stored form. Targets are CheckBoxBean items
 * tagged 3 for groups, 1 for users and 4 for facilities. toQueryString and hasOtherTargets first
 * split a flat list into three instance lists. loadTargets instead reads a stored "g…;u…;f…"
 * string for a row, resolves the ids through the repository, and returns a ScheduleItemSet with
 * comma-joined display names. Every public call replaces all three lists before using them.
 */
package com.cybozu.kunailite.schedule.bean;

import android.text.TextUtils;

import androidx.core.app.h;

import com.cybozu.kunailite.common.bean.CheckBoxBean;
import com.cybozu.kunailite.common.exception.KunaiException;
import com.cybozu.kunailite.common.service.SettingsCache;
import com.cybozu.kunailite.common.util.KunaiCommonUtil;
import com.cybozu.kunailite.schedule.provider.ScheduleRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * ユーザの指定したグループ、ユーザ、施設の情報を保持します。
 */
public class ScheduleTargetBuilder {

    private ArrayList groups;
    private ArrayList users;
    private ArrayList facilities;

    /**
     * Tags each item with groupId, appends each non-empty value plus a comma, and removes the
     * items whose value is empty. The list later handed to ScheduleItemSet therefore holds only
     * named items.
     */
    private void appendDisplayNames(final List items, final StringBuilder targetsBuilder, final int groupId) {
        if (!KunaiCommonUtil.isCollectionEmpty(items)) {
            final List deleteList = new ArrayList();
            for (final Iterator i = items.iterator(); i.hasNext();) {
                final CheckBoxBean item = (CheckBoxBean) i.next();
                item.setGroupId(groupId);
                if (!TextUtils.isEmpty(item.getValue())) {
                    targetsBuilder.append(item.getValue());
                    targetsBuilder.append(",");
                } else {
                    deleteList.add(item);
                }
            }
            // Removal happens after the loop, because removing through the list while iterating it
            // would make the iterator throw ConcurrentModificationException.
            items.removeAll(deleteList);
        }
    }

    /**
     * Always starts from three new empty lists, so none of them is null afterwards; items with any
     * other group id are dropped.
     */
    private void classifyTargets(final ArrayList allTargets) {
        this.facilities = new ArrayList();
        this.groups = new ArrayList();
        this.users = new ArrayList();

        if (!KunaiCommonUtil.isCollectionEmpty(allTargets)) {
            final Iterator i = allTargets.iterator();
            while (i.hasNext()) {
                final CheckBoxBean item = (CheckBoxBean) i.next();
                // 4:施設、3:グループ、1:ユーザ
                if (4 == item.getGroupId()) {
                    facilities.add(item);
                } else if (3 == item.getGroupId()) {
                    groups.add(item);
                } else if (1 == item.getGroupId()) {
                    users.add(item);
                }
            }
        }
    }

    /**
     * 自分以外の対象が含まれているかを調べます。
     *
     * @param queryList 対象のアイテムリスト
     * @return 自分以外の対象が含まれているかどうか
     */
    public boolean hasOtherTargets(final ArrayList queryList) {
        classifyTargets(queryList);
        return !isOnlySelf();
    }

    /**
     * 保存されたグループ、ユーザ、施設の情報を取得します。
     *
     * @param repository 対象を読み込むリポジトリ
     * @param rowId      対象の行のID
     * @return 対象の集合。対象が自分だけ、または表示名がない場合はnull。
     */
    public ScheduleItemSet loadTargets(final ScheduleRepository repository, final int rowId) throws KunaiException {
        // Non-positive row ids return null before any repository access.
        if (rowId <= 0) {
            return null;
        }

        this.facilities = new ArrayList();
        this.groups = new ArrayList();
        this.users = new ArrayList();

        final String value = repository.getScheduleValue(rowId);
        if (!TextUtils.isEmpty(value)) {
            // For example, "g1,2;u5;f7" yields group ids 1 and 2, user id 5 and facility id 7. A
            // later segment with the same prefix replaces an earlier one, and segments starting
            // with any other letter are ignored.
            final String[] splittedValue = value.split(";");

            String[] groupIds = null;
            String[] userIds = null;
            String[] facilityIds = null;
            for (int i = 0; i < splittedValue.length; i++) {
                if (splittedValue[i].startsWith("g")) {
                    groupIds = splittedValue[i].substring(1).split(",");
                } else if (splittedValue[i].startsWith("u")) {
                    userIds = splittedValue[i].substring(1).split(",");
                } else if (splittedValue[i].startsWith("f")) {
                    facilityIds = splittedValue[i].substring(1).split(",");
                }
            }

            // A kind with no ids keeps its empty list rather than becoming null.
            if (!KunaiCommonUtil.isObjectArrayEmpty(groupIds)) {
                groups = repository.getGroupsByIds(groupIds);
            }
            if (!KunaiCommonUtil.isObjectArrayEmpty(userIds)) {
                users = repository.getUsersByIds(userIds);
            }
            if (!KunaiCommonUtil.isObjectArrayEmpty(facilityIds)) {
                facilities = repository.getFacilitiesByIds(facilityIds);
            }
        } // end if !TextUtils.isEmpty(value)
        // With no stored value all three lists stay empty, which does not count as only-self, so
        // that case falls through to the empty-builder return below.
        if (isOnlySelf()) {
            return null;
        }
        final StringBuilder targetsBuilder = new StringBuilder();
        // Group ids 3, 1 and 4 are written onto the items here, matching the codes classifyTargets
        // reads.
        appendDisplayNames(groups, targetsBuilder, 3);
        appendDisplayNames(users, targetsBuilder, 1);

        appendDisplayNames(facilities, targetsBuilder, 4);
        // Drops the trailing comma; when no item had a display name, the method returns null
        // instead.
        if (targetsBuilder.length() > 0) {
            targetsBuilder.deleteCharAt(targetsBuilder.length() - 1);
        } else {
            return null;
        }
        final ScheduleItemSet targetSet = new ScheduleItemSet();
        targetSet.setCondition(targetsBuilder.toString());
        targetSet.addLists(groups, users, facilities);
        return targetSet;
    }

    /**
     * 対象がログインユーザ自身だけかどうかを返します。
     */
    private boolean isOnlySelf() {
        // True only for zero groups, zero facilities and exactly one user whose key equals the
        // cached userId setting passed through h.b; any null list makes it false.
        return this.groups != null && this.groups.size() == 0 && this.users != null && this.users.size() == 1 && ((CheckBoxBean) this.users.get(0)).getKey().equals(h.b(SettingsCache.settings.get("userId"))) && this.facilities != null && this.facilities.isEmpty();
    }

    /**
     * 対象を「g…;u…;f…」形式の文字列にします。
     *
     * @param queryList 対象のアイテムリスト
     * @return 対象を表す文字列
     */
    public String toQueryString(final ArrayList queryList) {
        // For example, a group with key 3 and users with keys 10 and 2 give "g3;u2,10". Each part
        // ends with ";" and the final one is removed.
        classifyTargets(queryList);
        final StringBuilder output = new StringBuilder();
        appendQueryParts(groups, output, "g");
        appendQueryParts(users, output, "u");
        appendQueryParts(facilities, output, "f");

        if (output.length() > 0) {
            output.deleteCharAt(output.length() - 1);
        }

        return output.toString();
    }

    private void appendQueryParts(final ArrayList targetList, final StringBuilder output, final String targetTypeStr) {
        if (!KunaiCommonUtil.isCollectionEmpty(targetList)) {
            output.append(targetTypeStr);
            // Sorts the list in place by numeric key, so the string is the same whatever order the
            // items were selected in.
            Collections.sort(targetList, new CheckBoxOrderComparator(this, null));
            for (final Iterator i = targetList.iterator(); i.hasNext();) {
                final CheckBoxBean target = (CheckBoxBean) i.next();
                output.append(target.getKey());
                output.append(",");
            }
            output.deleteCharAt(output.length() - 1);
            output.append(";");
        }
    }

}
